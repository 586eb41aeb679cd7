package unnamed

import android.content.Context

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance

import java.lang.reflect.Method

// The bridgeless React context; a is the host's module registry.
class fg3(context: Context, @JvmField val a: CatalystInstance) : BridgeReactContext(context) {
    override fun isBridgeless(): Boolean = true
}

// The sealed-class and record reflection methods (all null when one is missing).
class b63(
    @JvmField val isSealed: Method?,
    @JvmField val getPermittedSubclasses: Method?,
    @JvmField val isRecord: Method?,
    @JvmField val getRecordComponents: Method?,
    @JvmField val kind: Int
)

// The native loader delegate the caller hands to init: c tells whether a library is available,
// loading it.
interface h52 {
    fun c(library: String): Boolean
}
