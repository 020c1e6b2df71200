/*
 * Builds TLS socket factories from the PEM certificate embedded in CER. sslSocketFactory runs
 * setCertificates, which loads the certificate into an empty key store and derives trust managers
 * from it. setHttpsURLConnectionCertificates instead installs a factory on a single connection,
 * using MyX509TrustManager. Both paths print and swallow any exception.
 */
package com.dalrerel.cloudcoach.comm.api

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import okio.Buffer

object SSLUtils {
    private const val CER =
        """-----BEGIN CERTIFICATE-----
MIIDlzCCAn+gAwIBAgIJAM/npZP320VEMA0GCSqGSIb3DQEBBQUAMGIxCzAJBgNV
BAYTAmNuMRAwDgYDVQQIDAd0aWFuamluMQswCQYDVQQHDAJ0ajEOMAwGA1UECgwF
ZGJzZWMxETAPBgNVBAsMCGRic2Nsb3VkMREwDwYDVQQDDAhkYnNlYy5jbjAeFw0x
OTAzMjYwNjAyMzBaFw0yOTAyMDEwNjAyMzBaMGIxCzAJBgNVBAYTAmNuMRAwDgYD
VQQIDAd0aWFuamluMQswCQYDVQQHDAJ0ajEOMAwGA1UECgwFZGJzZWMxETAPBgNV
BAsMCGRic2Nsb3VkMREwDwYDVQQDDAhkYnNlYy5jbjCCASIwDQYJKoZIhvcNAQEB
BQADggEPADCCAQoCggEBAPAZtDXqKg8gx4U0sGQb54QjjGt89gmgZITmbIQQ6rfO
Mt+I6S5FGbMBO1LYTU8iiSmNj6x/etMzxyas7TCxKtz0iJd0ocw/JkfvSFdrhsPu
G+R5qKhcxMeP4O5e71fJ5/oIyyS5+Cx2VHNRhOwHwxkS1JEZMdX7rbK8typaEkhl
Z+Dg9tQ0ywW9wpkKhUwjpO8UK1jAQDyjRjCF36Ce3STAc6I6FlKTWIrbeAtJQ7Ez
NhSm2CvjAVran+uZX5X6kMJhmwgBDUBSjaS3yzGYyERYMwyaJjW7OmsbQpIfN201
TfTfJTflNqnWheo6aV18dXtKc+VacWobzuMpbbvM9lkCAwEAAaNQME4wHQYDVR0O
BBYEFI3evnNVYM8nev8fRP+nNXJmSpetMB8GA1UdIwQYMBaAFI3evnNVYM8nev8f
RP+nNXJmSpetMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBAJ4fDuno
MrJAHS4Tj5ynpZmgxEMjsXK4I51UehwjK5ypHy6DQve3RxUjb5ArXnjPqO97KBQk
kIuEp6pJ2oVnxKHCkWG14RKR7k+QDnoaxMSXu/GCS2jwCW4/REsO+S6gVKE88BvH
DrqLoesiV7KGMNr5VjfQdqHYscS/PvePhRoYOyh0AeJbixJobQM0SMYkJkpSDNfa
/zEbpAvUTVNrKuf6NB0S5/KVL7WY23qs4YT2qnzKJvbtZnswk4wLpB6RMcHzpKjx
KZznSYJAS3UgkgCtPhwXfYAT8oVCl1BlQoz7wAdgUy2K5hm0hPBzdvce6qpAY7q6
QGGfVxOCzTPAbv8=
-----END CERTIFICATE-----"""

    /*获取这种SSLSocketFactory*/
    val sslSocketFactory: SSLSocketFactory?
        get() = setCertificates(*arrayOf<InputStream?>(Buffer().writeUtf8(CER).inputStream()))

    /*设置证书*/
    private fun setCertificates(vararg certificates: InputStream?): SSLSocketFactory? {
        try {
            // This runs on every read of sslSocketFactory, so each read parses the certificate
            // again and returns a new factory.
            val certificateFactory = CertificateFactory.getInstance("X.509")
            // load(null) initialises an empty store, so entries can be added without reading a
            // file.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null)
            for (i in certificates.indices) {
                val certificate = certificates[i]
                // Aliases are the stream indices ("0", "1" and so on), so they never collide
                // within one call.
                val certificateAlias = i.toString()
                keyStore.setCertificateEntry(
                    certificateAlias,
                    certificateFactory.generateCertificate(certificate)
                )
                // Each stream is closed once it has been parsed. A failure to close is ignored,
                // because the certificate is already in the store.
                try {
                    certificate?.close()
                } catch (e: IOException) {
                }
            }
            val sslContext = SSLContext.getInstance("TLS")
            val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialising with this store makes the resulting trust managers accept only chains
            // that lead to the certificates added above.
            trustManagerFactory.init(keyStore)
            sslContext.init(
                null,
                trustManagerFactory.trustManagers,
                SecureRandom()
            )
            return sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when an exception was thrown above, such as an unparsable certificate.
        return null
    }

    /*当前访问请求 设置证书*/
    fun setHttpsURLConnectionCertificates(httpsURLConnection: HttpURLConnection) {
        try {
            // A fresh stream over CER is given to MyX509TrustManager for this connection alone.
            val trustManagers =
                arrayOf<TrustManager>(MyX509TrustManager(Buffer().writeUtf8(CER).inputStream()))
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(
                null,
                trustManagers,
                SecureRandom()
            )
            // The cast throws for a plain HTTP connection. The catch below then only prints the
            // stack trace, and the connection keeps its default factory.
            val sslSocketFactory = sslContext.socketFactory
            (httpsURLConnection as HttpsURLConnection).setSSLSocketFactory(sslSocketFactory)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
