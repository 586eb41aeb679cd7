/*
 * Tests readStream's encodings and slicing, the clampLength and checkOffsetAndCount bounds
 * helpers, and handshakeOf against SSLSession proxies. session answers only the cipher suite,
 * protocol and peer certificates, and returns null for everything else. This lets the tests feed
 * in each missing or unusable value in turn.
 */
package unnamed

import expo.modules.filesystem.legacy.EncodingType
import expo.modules.filesystem.legacy.ReadingOptions

import java.io.IOException
import java.lang.reflect.Proxy
import java.security.PublicKey
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

import okhttp3.CipherSuite
import okhttp3.TlsVersion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamAndHandshakeTest {
    private fun read(text: String, encoding: EncodingType, options: ReadingOptions) =
        AndroidUtils.readStream(text.byteInputStream(), encoding, options)

    @Test
    fun readStreamWholeOrSlice() {
        assertEquals("héllo", read("héllo", EncodingType.UTF8, ReadingOptions()))
        val long = "x".repeat(100)
        // 100 bytes encode to 136 characters with no line breaks, as java.util.Base64's basic
        // encoder writes them.
        assertEquals(java.util.Base64.getEncoder().encodeToString(long.toByteArray()), read(long, EncodingType.BASE64, ReadingOptions()))
        assertEquals("234", read("0123456789", EncodingType.UTF8, ReadingOptions(position = 2, length = 3)))
        // A length past the end is cut to the 3 characters left.
        assertEquals("789", read("0123456789", EncodingType.UTF8, ReadingOptions(position = 7, length = 10)))
        // Without a length, the position has no effect and the whole stream is read.
        assertEquals("0123456789", read("0123456789", EncodingType.UTF8, ReadingOptions(position = 7)))
    }

    @Test
    fun clampLength() {
        // The expected values fit min(second, third − first), floored at 0: 3 − 5 gives 0, min(4,
        // 8) is 4, and min(10, 3) is 3.
        assertEquals(0, AndroidUtils.clampLength(5, 10, 3))
        assertEquals(4, AndroidUtils.clampLength(2, 4, 10))
        assertEquals(3, AndroidUtils.clampLength(2, 10, 5))
    }

    @Test
    fun checkOffsetAndCountReportsTheFirstFailure() {
        // Offset 2 plus count 4 equals the size 6, which still passes. The messages below show
        // that offset, count and size are the first, fourth and fifth arguments.
        AndroidUtils.checkOffsetAndCount(2, 5, 1, 4, 6)
        val tooLong = assertThrows(IllegalArgumentException::class.java) { AndroidUtils.checkOffsetAndCount(3, 10, 0, 5, 7) }
        assertEquals("offset (3) + count (5) ! <= 7", tooLong.message)
        // Offset and count are both negative, but only the count failure is reported.
        val negative = assertThrows(IllegalArgumentException::class.java) { AndroidUtils.checkOffsetAndCount(-1, 1, -1, -1, 0) }
        assertEquals("count (-1) ! >= 0", negative.message)
    }

    private val certificate = object : Certificate("X.509") {
        override fun getEncoded() = ByteArray(0)
        override fun verify(key: PublicKey) {}
        override fun verify(key: PublicKey, sigProvider: String) {}
        override fun toString() = "test certificate"
        override fun getPublicKey(): PublicKey? = null
    }

    /**
     * When peers is null, getPeerCertificates throws SSLPeerUnverifiedException, as it does for an
     * unverified session.
     */
    private fun session(cipherSuite: String?, protocol: String?, peers: Array<Certificate>?) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, method, _ ->
            when (method.name) {
                "getCipherSuite" -> cipherSuite
                "getProtocol" -> protocol
                "getPeerCertificates" -> peers ?: throw SSLPeerUnverifiedException("unverified")
                else -> null
            }
        } as SSLSession

    @Test
    fun handshakeOfSession() {
        val handshake = AndroidUtils.handshakeOf(session("TLS_AES_128_GCM_SHA256", "TLSv1.3", arrayOf(certificate)))!!
        assertSame(TlsVersion.TLS_1_3, handshake.tlsVersion)
        assertSame(CipherSuite.forJavaName("TLS_AES_128_GCM_SHA256"), handshake.cipherSuite)
        // The peer certificates are read here, on first access to peerCertificates.
        assertEquals(listOf(certificate), handshake.peerCertificates)
        // The proxy returns null for getLocalCertificates, and this yields an empty list.
        assertEquals(emptyList<Certificate>(), handshake.localCertificates)
        // An unverified peer gives an empty list rather than an exception.
        assertEquals(emptyList<Certificate>(), AndroidUtils.handshakeOf(session("TLS_AES_128_GCM_SHA256", "TLSv1.2", null))!!.peerCertificates)
    }

    @Test
    fun handshakeOfRejectsUnusableSessions() {
        // A missing cipher suite or protocol throws IllegalStateException. The names
        // SSL_NULL_WITH_NULL_NULL and NONE throw IOException.
        assertThrows(IllegalStateException::class.java) { AndroidUtils.handshakeOf(session(null, "TLSv1.3", null)) }
        assertThrows(IOException::class.java) { AndroidUtils.handshakeOf(session("SSL_NULL_WITH_NULL_NULL", "TLSv1.3", null)) }
        assertThrows(IllegalStateException::class.java) { AndroidUtils.handshakeOf(session("TLS_AES_128_GCM_SHA256", null, null)) }
        assertThrows(IOException::class.java) { AndroidUtils.handshakeOf(session("TLS_AES_128_GCM_SHA256", "NONE", null)) }
    }
}
