package unnamed

import android.net.Uri

import java.io.File

// The bridge context of a move: e() is its AndroidUtils, j() deletes the file and tells whether
// it is gone.
class bn3(private val androidUtils: AndroidUtils, @JvmField val file: File) {
    fun e(): AndroidUtils = androidUtils

    fun j(): Boolean {
        file.delete()
        return !file.exists()
    }
}

// A move request: a the bridge context it was made in, destination where the file goes.
class w90(@JvmField val a: bn3, @JvmField val destination: File)

// The resolver of a request: D copies the context's file to the destination and returns its Uri.
class o11(private val request: w90) {
    fun D(bn: bn3): Uri {
        bn.file.copyTo(request.destination, overwrite = true)
        return Uri.fromFile(request.destination)
    }
}

// Thrown when the source is still there after a move.
class r62(message: String, @JvmField val code: Int) : Exception(message)
