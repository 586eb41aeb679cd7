package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LifecycleTest {
    private val registry = m42()

    private fun attach(controller: s33?, lifecycle: qq1) {
        val store = CloseableStore()
        controller?.let { store.b["androidx.lifecycle.savedstate.vm.tag"] = it }
        AndroidUtils.attachHandleIfNeeded(as3(store), registry, lifecycle)
    }

    @Test
    fun attachHandleIfNeededAttachesAndRequestsRecreation() {
        val controller = s33()
        attach(controller, qq1(dq1.STARTED))
        assertTrue(controller.l)
        assertTrue(registry.recreationRequested)
    }

    @Test
    fun initializedRunsAtOnceAndCreatedWaitsForStarted() {
        attach(s33(), qq1(dq1.INITIALIZED))
        assertTrue(registry.recreationRequested)

        val created = m42()
        val lifecycle = qq1(dq1.CREATED)
        val controller = s33()
        AndroidUtils.attachHandleIfNeeded(as3(CloseableStore().apply { b["androidx.lifecycle.savedstate.vm.tag"] = controller }), created, lifecycle)
        assertTrue(controller.l)
        assertFalse(created.recreationRequested)
        lifecycle.moveTo(dq1.STARTED)
        assertTrue(created.recreationRequested)
    }

    @Test
    fun attachedOrMissingControllerChangesNothing() {
        attach(s33().apply { l = true }, qq1(dq1.STARTED))
        attach(null, qq1(dq1.STARTED))
        AndroidUtils.attachHandleIfNeeded(as3(null), registry, qq1(dq1.STARTED))
        assertFalse(registry.recreationRequested)
    }
}
