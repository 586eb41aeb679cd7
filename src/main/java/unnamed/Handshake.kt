package unnamed

import java.security.cert.Certificate

import okhttp3.CipherSuite
import okhttp3.TlsVersion

// The record of a TLS handshake that handshakeOf builds from an SSLSession (OkHttp's own Handshake
// has an internal constructor). The peer certificates are read from their function once, when
// first asked.
class Handshake(
    @JvmField val tlsVersion: TlsVersion,
    @JvmField val cipherSuite: CipherSuite,
    @JvmField val localCertificates: List<Certificate>,
    peerCertificates: () -> List<Certificate>
) {
    val peerCertificates: List<Certificate> by lazy(peerCertificates)
}
