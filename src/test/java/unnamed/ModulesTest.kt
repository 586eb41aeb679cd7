/*
 * Tests AndroidUtils' process-wide state: finding the NativeModulesProxy in bridge and bridgeless
 * contexts, the reflection cache, the held DisplayMetrics and the native loader delegate. This
 * state lives in static fields, so reset clears it after every test to keep one test's state out
 * of the next.
 */
package unnamed

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.NativeModule

import expo.modules.adapters.react.NativeModulesProxy

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        AndroidUtils.reflectionCache = null
        AndroidUtils.displayMetrics = null
        AndroidUtils.delegate = null
    }

    // A catalyst instance holding the given modules.
    private fun catalyst(vararg modules: NativeModule): CatalystInstance =
        mock(CatalystInstance::class.java).also { instance ->
            `when`(instance.nativeModules).thenReturn(modules.toList())
            // Lookup by name is answered per module, so a context with no modules finds nothing.
            modules.forEach { `when`(instance.getNativeModule(it.name)).thenReturn(it) }
        }

    // A bridge context whose catalyst instance holds the given modules.
    private fun bridge(vararg modules: NativeModule) = object : BridgeReactContext(context) {
        val instance = catalyst(*modules)

        override fun getCatalystInstance() = instance
    }

    @Test
    fun findNativeModulesProxyInBridgeAndBridgelessModes() {
        val proxy = NativeModulesProxy()
        assertSame(proxy, AndroidUtils.findNativeModulesProxy(bridge(proxy)))
        // In bridgeless mode the proxy is found through the context's host catalyst instance.
        assertSame(proxy, AndroidUtils.findNativeModulesProxy(BridgelessReactContext(context, catalyst(proxy))))
        assertNull(AndroidUtils.findNativeModulesProxy(bridge()))
        assertNull(AndroidUtils.findNativeModulesProxy(BridgelessReactContext(context, catalyst())))
    }

    @Test
    fun getReflectionCacheIsFilledOnce() {
        val cache = AndroidUtils.getReflectionCache()
        assertNotNull(cache.isSealed)
        assertNotNull(cache.getRecordComponents)
        // The second call returns the same cache rather than building a new one.
        assertSame(cache, AndroidUtils.getReflectionCache())
    }

    @Test
    fun displayMetricsAreHeld() {
        // Reading the metrics before any init throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { AndroidUtils.displayMetrics2 }
        AndroidUtils.initDisplayMetricsIfNotInitialized(context)
        val first = AndroidUtils.displayMetrics2!!
        assertTrue(first.widthPixels > 0)
        // The IfNotInitialized form keeps the first metrics object, while initDisplayMetrics below
        // builds a new one.
        AndroidUtils.initDisplayMetricsIfNotInitialized(context)
        assertSame(first, AndroidUtils.displayMetrics2)
        AndroidUtils.initDisplayMetrics(context)
        assertNotSame(first, AndroidUtils.displayMetrics2)
    }

    @Test
    fun nativeLoaderAsksItsDelegate() {
        // Before init there is no delegate, so the check throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { AndroidUtils.isLibraryAvailable("present") }
        val delegate = object : NativeLoaderDelegate {
            override fun loadLibrary(library: String) = library == "present"
        }
        AndroidUtils.init(delegate)
        assertTrue(AndroidUtils.isLibraryAvailable("present"))
        assertFalse(AndroidUtils.isLibraryAvailable("absent"))
        // A second init is ignored, and the first delegate stays.
        AndroidUtils.init(object : NativeLoaderDelegate {
            override fun loadLibrary(library: String) = true
        })
        assertSame(delegate, AndroidUtils.delegate)
    }
}
