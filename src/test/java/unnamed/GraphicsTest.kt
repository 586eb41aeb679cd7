/*
 * Runs AndroidUtils' bitmap, filter and window helpers under Robolectric. The drawableToBitmap
 * tests check which bitmap and pool come back for plain, bitmap-backed, intrinsically sized,
 * invalid and animated drawables. The applyFilters tests capture what reaches setRenderEffect and
 * setLayerType through FilteredView.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RenderEffect
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GraphicsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val pool = BitmapPoolAdapter()

    @Test
    fun drawableToBitmapDrawsIntoThePool() {
        // A ColorDrawable has no intrinsic size, so the requested 10 by 20 is used, and the bitmap
        // comes from the given pool.
        val drawn = AndroidUtils.drawableToBitmap(pool, ColorDrawable(Color.RED), 10, 20)!!
        assertSame(pool, drawn.pool)
        assertEquals(10, drawn.bitmap.width)
        assertEquals(20, drawn.bitmap.height)
        assertEquals(Color.RED, drawn.bitmap.getPixel(5, 5))
    }

    @Test
    fun drawableToBitmapBranches() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // A BitmapDrawable hands back its own bitmap unscaled. The resource then names
        // AndroidUtils.defaultInstance as its pool, not the pool passed in.
        val own = AndroidUtils.drawableToBitmap(pool, BitmapDrawable(context.resources, bitmap), 10, 10)!!
        assertSame(bitmap, own.bitmap)
        assertSame(AndroidUtils.defaultInstance, own.pool)

        val shape = ShapeDrawable().apply {
            intrinsicWidth = 3
            intrinsicHeight = 5
        }
        // The intrinsic size of 3 by 5 wins over the requested 100 by 100.
        val sized = AndroidUtils.drawableToBitmap(pool, shape, 100, 100)!!.bitmap
        assertEquals(3, sized.width)
        assertEquals(5, sized.height)

        // An unusable width gives null instead of a bitmap, and so does an Animatable drawable
        // below.
        assertNull(AndroidUtils.drawableToBitmap(pool, ColorDrawable(Color.RED), Int.MIN_VALUE, 10))
        val animated = object : ColorDrawable(Color.RED), Animatable {
            override fun start() {}
            override fun stop() {}
            override fun isRunning() = false
        }
        assertNull(AndroidUtils.drawableToBitmap(pool, animated, 10, 10))
    }

    // Records the render effect and layer that applyFilters sets.
    private inner class FilteredView : View(context) {
        var effect: RenderEffect? = null
        var paint: Paint? = null

        override fun setRenderEffect(renderEffect: RenderEffect?) {
            effect = renderEffect
            super.setRenderEffect(renderEffect)
        }

        override fun setLayerType(layerType: Int, paint: Paint?) {
            this.paint = paint
            super.setLayerType(layerType, paint)
        }
    }

    /**
     * Each pair becomes a one-entry map, because renderEffect takes a filter's name from the map's
     * first key.
     */
    private fun filters(vararg entries: Pair<String, Any>) =
        JavaOnlyArray.from(entries.map { JavaOnlyMap.of(it.first, it.second) })

    @Test
    fun applyFiltersSetsAColorMatrixLayer() {
        val view = FilteredView()
        // Colour-only filters end up as one ColorMatrixColorFilter on a hardware layer's paint.
        // The expected array is invert followed by an alpha scale of 0.5.
        AndroidUtils.applyFilters(view, filters("invert" to 1.0, "opacity" to 0.5), null)
        assertEquals(View.LAYER_TYPE_HARDWARE, view.layerType)
        val matrix = ColorMatrix()
        (view.paint!!.colorFilter as ColorMatrixColorFilter).getColorMatrix(matrix)
        // Inverted red is cyan: each channel maps to 255 - value; the alpha is halved.
        assertArrayEquals(
            floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 0.5f, 0f),
            matrix.array,
            1e-4f
        )
    }

    @Test
    fun applyFiltersBranches() {
        val blurred = FilteredView()
        // Once a blur is in the list, the filters go to setRenderEffect and no layer is set.
        AndroidUtils.applyFilters(blurred, filters("grayscale" to 1.0, "blur" to 4.0), null)
        assertNotNull(blurred.effect)
        assertEquals(View.LAYER_TYPE_NONE, blurred.layerType)

        val shadow = JavaOnlyMap.of("offsetX", 2.0, "offsetY", 2.0, "standardDeviation", 3.0, "color", Color.BLACK)
        // True as the third argument also puts the view on a hardware layer, here alongside a
        // shadow effect.
        AndroidUtils.applyFilters(blurred, filters("dropShadow" to shadow), true)
        assertNotNull(blurred.effect)
        assertEquals(View.LAYER_TYPE_HARDWARE, blurred.layerType)

        // An empty list clears both the effect and the layer. A null list with true still gives a
        // hardware layer.
        AndroidUtils.applyFilters(blurred, filters(), null)
        assertNull(blurred.effect)
        assertEquals(View.LAYER_TYPE_NONE, blurred.layerType)
        AndroidUtils.applyFilters(blurred, null, true)
        assertEquals(View.LAYER_TYPE_HARDWARE, blurred.layerType)

        assertThrows(IllegalArgumentException::class.java) {
            // An unknown filter name fails with IllegalArgumentException.
            AndroidUtils.applyFilters(FilteredView(), filters("wobble" to 1.0), null)
        }
    }

    @Test
    fun setSystemUiHiddenSetsDecorFitting() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // False makes the decor stop fitting system windows, and true restores it.
        AndroidUtils.setSystemUiHidden(window, false)
        assertFalse(window.decorFitsSystemWindows())
        AndroidUtils.setSystemUiHidden(window, true)
        assertTrue(window.decorFitsSystemWindows())
    }
}
