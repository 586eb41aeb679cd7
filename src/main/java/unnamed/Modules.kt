package unnamed

import android.content.Context

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance

// The bridgeless React context; a is the host's module registry.
class fg3(context: Context, @JvmField val a: CatalystInstance) : BridgeReactContext(context) {
    override fun isBridgeless(): Boolean = true
}

// The native loader delegate the caller hands to init: c tells whether a library is available,
// loading it.
interface h52 {
    fun c(library: String): Boolean
}
