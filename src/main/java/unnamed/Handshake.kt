package unnamed

import java.security.cert.Certificate
import java.util.Collections

// The record of a TLS handshake that handshakeOf builds from an SSLSession.

object dh0 {
    // The empty certificate list.
    @JvmField
    val j: List<Certificate> = emptyList()
}

object vo3 {
    // An unmodifiable copy of the items.
    fun <T> l(vararg items: T): List<T> = Collections.unmodifiableList(items.toList())
}

// A cipher suite by its Java name; one instance a name.
class ir private constructor(@JvmField val javaName: String) {
    override fun toString(): String = javaName

    companion object t {
        private val instances = HashMap<String, ir>()

        @Synchronized
        fun z(javaName: String): ir = instances.getOrPut(javaName) { ir(javaName) }
    }
}

// TLS versions by their Java names.
enum class j14(@JvmField val javaName: String) {
    TLS_1_3("TLSv1.3"),
    TLS_1_2("TLSv1.2"),
    TLS_1_1("TLSv1.1"),
    TLS_1_0("TLSv1"),
    SSL_3_0("SSLv3");

    companion object {
        fun t(javaName: String): j14 =
            entries.find { it.javaName == javaName } ?: throw IllegalArgumentException("Unexpected TLS version: $javaName")
    }
}

// A function object; kind 1 gives arg, the peer certificates.
class i31(@JvmField val kind: Int, private val arg: Any?) : () -> List<Certificate> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): List<Certificate> = arg as List<Certificate>
}

// A handshake. The peer certificates are read from their function once, when first asked.
class j31(
    @JvmField val tlsVersion: j14,
    @JvmField val cipherSuite: ir,
    @JvmField val localCertificates: List<Certificate>,
    peerCertificates: () -> List<Certificate>
) {
    val peerCertificates: List<Certificate> by lazy(peerCertificates)
}
