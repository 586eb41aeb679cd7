/*
 * Checks that attachHandleIfNeeded attaches an unattached SavedStateHandleController found among a
 * view model's closeables. It then asks the registry for recreation, either at once or, for a
 * lifecycle that is only CREATED, after ON_START. TestLifecycle is a hand-driven Lifecycle: start
 * moves it to STARTED and sends ON_START.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LifecycleTest {
    // A lifecycle at a given state that tells its observers when it starts.
    private class TestLifecycle(override var currentState: State) : Lifecycle(), LifecycleOwner {
        private val observers = ArrayList<LifecycleObserver>()
        override val lifecycle get() = this

        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun start() {
            currentState = State.STARTED
            // Iterates over a copy because RecreateOnStartObserver removes itself inside the
            // callback, which would otherwise change the list while it is walked.
            observers.toList().forEach { (it as LifecycleEventObserver).onStateChanged(this, Event.ON_START) }
        }
    }

    private val registry = SavedStateRegistry()

    private fun attach(controller: SavedStateHandleController?, lifecycle: Lifecycle, registry: SavedStateRegistry = this.registry) {
        val store = CloseableStore()
        // attachHandleIfNeeded finds the controller under this tag. A null controller leaves the
        // store empty.
        controller?.let { store.closeables["androidx.lifecycle.savedstate.vm.tag"] = it }
        AndroidUtils.attachHandleIfNeeded(ViewModel(store), registry, lifecycle)
    }

    @Test
    fun attachHandleIfNeededAttachesAndRequestsRecreation() {
        val controller = SavedStateHandleController()
        attach(controller, TestLifecycle(Lifecycle.State.STARTED))
        assertTrue(controller.isAttached)
        assertTrue(registry.recreationRequested)
    }

    @Test
    fun initializedRunsAtOnceAndCreatedWaitsForStarted() {
        // INITIALIZED acts like STARTED: the request happens during attach.
        attach(SavedStateHandleController(), TestLifecycle(Lifecycle.State.INITIALIZED))
        assertTrue(registry.recreationRequested)

        val created = SavedStateRegistry()
        val lifecycle = TestLifecycle(Lifecycle.State.CREATED)
        val controller = SavedStateHandleController()
        attach(controller, lifecycle, created)
        assertTrue(controller.isAttached)
        // At CREATED the controller is attached, but the request waits until the observer sees
        // ON_START.
        assertFalse(created.recreationRequested)
        lifecycle.start()
        assertTrue(created.recreationRequested)
    }

    @Test
    fun attachedOrMissingControllerChangesNothing() {
        // An attached controller, no controller and a view model without a store each leave the
        // registry untouched.
        attach(SavedStateHandleController().apply { isAttached = true }, TestLifecycle(Lifecycle.State.STARTED))
        attach(null, TestLifecycle(Lifecycle.State.STARTED))
        AndroidUtils.attachHandleIfNeeded(ViewModel(null), registry, TestLifecycle(Lifecycle.State.STARTED))
        assertFalse(registry.recreationRequested)
    }
}
