/*
 * Builds TLS setup that trusts the one PEM certificate embedded in CER. The sslSocketFactory
 * property parses CER into a fresh key store and returns a socket factory for OkHttp-style
 * clients. setHttpsURLConnectionCertificates instead hands a stream of CER to MyX509TrustManager
 * and sets the resulting factory on an existing connection. Both paths catch every exception and
 * only print it.
 */
package com.dalrerel.cloudcoach.im.api

import com.dalrerel.cloudcoach.comm.api.MyX509TrustManager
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
    /**
     * 这里设置自己公司下发的证书
     */
    private val CER = """
        -----BEGIN CERTIFICATE-----
        MIIDPzCCAicCAQEwDQYJKoZIhvcNAQEFBQAwYjELMAkGA1UEBhMCY24xEDAOBgNV
        BAgMB3RpYW5qaW4xCzAJBgNVBAcMAnRqMQ4wDAYDVQQKDAVkYnNlYzERMA8GA1UE
        CwwIZGJzY2xvdWQxETAPBgNVBAMMCGRic2VjLmNuMB4XDTE5MDMyNjA2MDg1OVoX
        DTI5MDIwMTA2MDg1OVowaTELMAkGA1UEBhMCY24xEDAOBgNVBAgMB3RpYW5qaW4x
        CzAJBgNVBAcMAnRqMQ4wDAYDVQQKDAVkYnNlYzERMA8GA1UECwwIZGJzY2xvdWQx
        GDAWBgNVBAMMD2NsaWVudC5kYnNlYy5jbjCCASIwDQYJKoZIhvcNAQEBBQADggEP
        ADCCAQoCggEBAKY9d8uDjfIDr+aVsRcMSVr48uJv4CaOI+7e4nRCHMZCNSKS6y46
        qjowEoHC59dYEed0qywU9iij2punNJi65A8t2daUzx2/LgLS2cfzFuGLGq634HKY
        Mke+YRMmNoxUk/pMC+IvNBdwTZNSE67eejxxewviZoS0S1Oj6B6nXnwUFqovqTeN
        HS68sYFUalEd79cj1PDgZ2oXfaL08W3y7pWd8br5jIM6fqssSzYUE0hWmTT0C/wr
        kKX1rKp2nM3XsxhrrmjYW54C094vyxJi1vcV50UTafa5X4l+qXDmsxsyhORSPyye
        ONSN6xwztDjkA/kZR52feA9YMrceeXLJeusCAwEAATANBgkqhkiG9w0BAQUFAAOC
        AQEASwYPRWypcgHdqnprmLo9OKHsRraUrJyXRF8CMAI1OrkW1I1Hkxnm1OFI2uus
        Lv5Qoz/GjF7OPHLf+LsgCxIIum1G96fVyhMR/abh2/ZYxj4O2ZYRSycW40+ie9GE
        IuUPzSqS+A9DlrNn7cecSnaaDpqLqTtYCPWTidn3bMDMqLzPxemZqYt5TWfcaTeK
        QyGQv5OLe3TVpsvkLRTUGv2Xca0z4QT3qZE9Ss939kPGHMmoCD4p1dIA75S84CZm
        EhzFvuXe6l21NoXf3OjufHLapQPqL/97ax6LV4aG5uaDdZ07+NcCIP4g2VB0YXhh
        czfXifrnXc8nnFB7eoJsJieiJA==
        -----END CERTIFICATE-----
    """.trimIndent()

    /**
     * Builds a new factory on every read, parsing CER again each time. Returns null if any step
     * fails.
     */
    val sslSocketFactory: SSLSocketFactory?
        get() {
            val buffer = Buffer()
            buffer.writeUtf8(CER)
            val cert = buffer.inputStream()
            return setCertificates(cert)
        }

    //设置证书
    private fun setCertificates(vararg certificates: InputStream): SSLSocketFactory? {
        return try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // load(null) initialises an empty key store; setCertificateEntry throws on a store
            // that was never loaded.
            keyStore.load(null)
            var index = 0
            val length = certificates.size
            while (index < length) {
                val certificate = certificates[index]
                // The alias is the stream's position ("0", "1", …), so every entry added in one
                // call is unique.
                val certificateAlias = index.toString()
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate))
                if (certificate != null) {
                    try {
                        // Each stream is closed after its certificate is parsed, and close errors
                        // are ignored.
                        certificate.close()
                    } catch (ignored: IOException) {
                    }
                }
                index++
            }
            val sslContext = SSLContext.getInstance("TLS")
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Built from this key store alone, the trust managers accept only chains that lead to
            // the certificates added here, not the device's default CAs.
            trustManagerFactory.init(keyStore)
            // A null key-manager array means no client certificate is offered.
            sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
            sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //设置证书
    fun setHttpsURLConnectionCertificates(httpsURLConnection: HttpURLConnection) {
        try {
            // Trust decisions go to MyX509TrustManager, which gets a fresh stream of CER.
            val trustManagers = arrayOf<TrustManager>(MyX509TrustManager(Buffer().writeUtf8(CER).inputStream()))
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, SecureRandom())
            val socketFactory = sslContext.socketFactory
            (httpsURLConnection as HttpsURLConnection).sslSocketFactory = socketFactory
        } catch (e: Exception) {
            // Also reached when the connection is not an HttpsURLConnection, because the cast then
            // throws; the connection keeps its previous socket factory.
            e.printStackTrace()
        }
    }
}
