package unnamed

import android.content.Context

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance

// The bridgeless React context; host is the host's module registry.
class BridgelessReactContext(context: Context, @JvmField val host: CatalystInstance) : BridgeReactContext(context) {
    override fun isBridgeless(): Boolean = true
}

// The native loader delegate the caller hands to init: loadLibrary tells whether a library is
// available, loading it.
interface NativeLoaderDelegate {
    fun loadLibrary(library: String): Boolean
}
