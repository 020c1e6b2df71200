/*
 * Builds an in-memory KeyStore from every certificate in the stream, lets the platform's default
 * TrustManagerFactory make an X509TrustManager over it, and forwards all three checks to that
 * delegate. The stream is read once, in the constructor.
 */
package com.dalrerel.cloudcoach.comm.api

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts the servers whose chains lead to the certificates read from [certificates] (PEM or DER).
 */
class MyX509TrustManager(certificates: InputStream) : X509TrustManager {
    private val delegate: X509TrustManager

    init {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // load(null, null) initialises an empty store; setCertificateEntry throws on a store that
        // was never loaded.
        keyStore.load(null, null)
        CertificateFactory.getInstance("X.509").generateCertificates(certificates)
            .forEachIndexed { i, cert -> keyStore.setCertificateEntry("cert$i", cert) }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        // first() throws NoSuchElementException if the factory returns no X509TrustManager.
        delegate = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
        delegate.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) =
        delegate.checkServerTrusted(chain, authType)

    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
}
