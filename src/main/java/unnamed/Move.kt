package unnamed

import android.net.Uri

import java.io.File

// The bridge context of a move: androidUtils is the AndroidUtils it belongs to; deleteSource()
// deletes the file and tells whether it is gone.
class BridgeContext(@JvmField val androidUtils: AndroidUtils, @JvmField val file: File) {
    fun deleteSource(): Boolean {
        file.delete()
        return !file.exists()
    }
}

// A move request: context is the bridge context it was made in, destination where the file goes.
class MoveRequest(@JvmField val context: BridgeContext, @JvmField val destination: File)

// The resolver of a request: move copies the context's file to the destination and returns its
// Uri.
class UriResolver(private val request: MoveRequest) {
    fun move(context: BridgeContext): Uri {
        context.file.copyTo(request.destination, overwrite = true)
        return Uri.fromFile(request.destination)
    }
}

// Thrown when the source is still there after a move.
class MoveException(message: String, @JvmField val code: Int) : Exception(message)
