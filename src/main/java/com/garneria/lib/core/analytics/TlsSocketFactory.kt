/*
 * Wraps the platform's default TLS socket factory so that every socket it hands out allows
 * TLSv1.2. Each createSocket overload gets its socket from the wrapped factory and passes it
 * through tls before returning it. Cipher suite queries go straight to the wrapped factory.
 */
package com.garneria.lib.core.analytics

import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/** The default TLS socket factory, with TLSv1.2 added to every socket's enabled protocols. */
class TlsSocketFactory @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor() : SSLSocketFactory() {
    /**
     * Calling init with three nulls selects the default key managers, trust managers and random
     * source, so certificate checking stays the platform's own.
     */
    private val base: SSLSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory

    private fun tls(socket: Socket): Socket {
        // Example: enabled protocols [TLSv1, TLSv1.1] become [TLSv1, TLSv1.1, TLSv1.2]. If TLSv1.2
        // is already present, distinct keeps a single copy. A plain non-SSL Socket is returned
        // untouched.
        if (socket is SSLSocket) socket.enabledProtocols = (socket.enabledProtocols + "TLSv1.2").distinct().toTypedArray()
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = base.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = base.supportedCipherSuites
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) = tls(base.createSocket(s, host, port, autoClose))
    override fun createSocket(host: String?, port: Int) = tls(base.createSocket(host, port))
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        tls(base.createSocket(host, port, localHost, localPort))
    override fun createSocket(host: InetAddress?, port: Int) = tls(base.createSocket(host, port))
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int) =
        tls(base.createSocket(address, port, localAddress, localPort))
}
