package unnamed

import java.io.InputStream
import java.nio.charset.Charset

object zt {
    // Every byte left in the stream.
    fun F(stream: InputStream): ByteArray = stream.readBytes()
}

object zq {
    @JvmField
    val a: Charset = Charsets.UTF_8
}
