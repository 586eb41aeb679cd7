package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// The view model, saved-state registry and controller that attachHandleIfNeeded works on.

// The tagged AutoCloseables of a view model, read under its lock.
class CloseableStore {
    @JvmField
    val lock = Any()

    @JvmField
    val closeables = HashMap<String, AutoCloseable>()
}

// A view model; store holds its closeables, or is null.
class ViewModel(@JvmField val store: CloseableStore?)

// The saved-state registry; runOnNextRecreation asks for the recreation step on the next
// recreation.
class SavedStateRegistry {
    var recreationRequested = false
        private set

    fun runOnNextRecreation() {
        recreationRequested = true
    }
}

// The saved-state handle controller; isAttached tells whether it is attached.
class SavedStateHandleController : AutoCloseable {
    @JvmField
    var isAttached = false

    fun attachToLifecycle(registry: SavedStateRegistry, lifecycle: Lifecycle) {
        isAttached = true
    }

    override fun close() {}
}

// The observer that waits for ON_START, then removes itself and asks the registry for the
// recreation step.
class RecreateOnStartObserver(private val lifecycle: Lifecycle, private val registry: SavedStateRegistry) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            lifecycle.removeObserver(this)
            registry.runOnNextRecreation()
        }
    }
}
