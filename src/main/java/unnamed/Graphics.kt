/*
 * Turns a list of one-entry filter maps from React into one RenderEffect, and declares the bitmap
 * pool types and drawing lock. renderEffect walks the list in order and feeds each effect in as
 * the input of the next, so later filters act on the output of earlier ones. Colour filters become
 * 4x5 ColorMatrix objects built from 3x3 RGB matrices. Blur and dropShadow build RenderEffect
 * chains directly.
 */
package unnamed

import android.graphics.BlendMode
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RenderEffect
import android.graphics.Shader

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

// A bitmap pool: get gives an ARGB_8888 bitmap to draw into.
interface BitmapPool {
    fun get(width: Int, height: Int): Bitmap
}

// The pool that keeps nothing: every bitmap is new.
class BitmapPoolAdapter : BitmapPool {
    override fun get(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
}

// A bitmap resource and the pool it goes back to.
class BitmapResource(@JvmField val pool: BitmapPool, @JvmField val bitmap: Bitmap)

object BitmapDrawableLock {
    // Held while a drawable is drawn.
    @JvmField
    val lock: Lock = ReentrantLock()
}

// Filter effects, by the formulas of the W3C Filter Effects spec (offsets in 0..255).
object FilterEffects {
    /**
     * Lays the 3x3 matrix m row by row into the first three columns and adds the same offset to
     * each colour row; the last row passes alpha through unchanged.
     */
    private fun rgb(m: FloatArray, offset: Float = 0f) = ColorMatrix(
        floatArrayOf(
            m[0], m[1], m[2], 0f, offset,
            m[3], m[4], m[5], 0f, offset,
            m[6], m[7], m[8], 0f, offset,
            0f, 0f, 0f, 1f, 0f
        )
    )

    private fun scale(s: Float, offset: Float) = rgb(floatArrayOf(s, 0f, 0f, 0f, s, 0f, 0f, 0f, s), offset)

    // The full-amount matrix m, eased toward the identity (whose diagonal is at 0, 4 and 8) as
    // amount falls from 1 to 0.
    private fun towardIdentity(m: FloatArray, amount: Float) =
        rgb(FloatArray(9) { i -> m[i] + ((if (i % 4 == 0) 1f else 0f) - m[i]) * (1f - amount) })

    /**
     * Channel c becomes c·(1 − 2a) + 255a. At 1 this is 255 − c, at 0 it is the identity, and at
     * 0.5 every channel is a flat 127.5.
     */
    fun invert(amount: Float): ColorMatrix = scale(1f - 2f * amount, 255f * amount)

    /**
     * At amount 0.5 the diagonal 0.2126 eases to 0.2126 + (1 − 0.2126)·0.5 = 0.6063, and the
     * off-diagonal 0.7152 eases to 0.3576.
     */
    fun grayscale(amount: Float): ColorMatrix = towardIdentity(
        floatArrayOf(0.2126f, 0.7152f, 0.0722f, 0.2126f, 0.7152f, 0.0722f, 0.2126f, 0.7152f, 0.0722f),
        amount
    )

    /**
     * c becomes a·c + 127.5·(1 − a), pivoting on mid-grey. 1 is the identity, 0 gives a flat
     * 127.5, and 2 maps 200 to 272.5.
     */
    fun contrast(amount: Float): ColorMatrix = scale(amount, 127.5f * (1f - amount))

    fun sepia(amount: Float): ColorMatrix = towardIdentity(
        floatArrayOf(0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f),
        amount
    )

    // In degrees.
    fun hueRotate(amount: Float): ColorMatrix {
        // At 0 degrees cos is 1 and sin is 0, so each diagonal sums to 1 (0.213 + 0.787) and each
        // off-diagonal cancels, giving the identity.
        val radians = Math.toRadians(amount.toDouble())
        val cos = Math.cos(radians).toFloat()
        val sin = Math.sin(radians).toFloat()
        return rgb(
            floatArrayOf(
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f
            )
        )
    }

    /**
     * Returns null for an unknown name, which renderEffect turns into an IllegalArgumentException.
     * Opacity scales only alpha; brightness scales only RGB.
     */
    private fun colorMatrix(key: String, amount: Float): ColorMatrix? = when (key) {
        "saturate" -> ColorMatrix().apply { setSaturation(amount) }
        "opacity" -> ColorMatrix().apply { setScale(1.0f, 1.0f, 1.0f, amount) }
        "brightness" -> ColorMatrix().apply { setScale(amount, amount, amount, 1.0f) }
        "invert" -> invert(amount)
        "grayscale" -> grayscale(amount)
        "contrast" -> contrast(amount)
        "sepia" -> sepia(amount)
        "hueRotate" -> hueRotate(amount)
        else -> null
    }

    /**
     * DECAL treats pixels beyond the edge as transparent. With no input, the blur applies to the
     * view's own content.
     */
    private fun blur(radius: Float, input: RenderEffect?): RenderEffect =
        if (input == null) RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL)
        else RenderEffect.createBlurEffect(radius, radius, input, Shader.TileMode.DECAL)

    // The content's shadow, tinted, offset and blurred, drawn under the content.
    private fun dropShadow(shadow: ReadableMap, input: RenderEffect?): RenderEffect {
        // With no input, a zero offset stands for the unfiltered content, so a shadow can begin
        // the chain.
        val content = input ?: RenderEffect.createOffsetEffect(0f, 0f)
        // SRC_IN keeps the colour only where the content has alpha, which gives a solid
        // silhouette.
        val tinted = RenderEffect.createColorFilterEffect(PorterDuffColorFilter(shadow.getInt("color"), PorterDuff.Mode.SRC_IN), content)
        val offset = RenderEffect.createOffsetEffect(
            shadow.getDouble("offsetX").toFloat(),
            shadow.getDouble("offsetY").toFloat(),
            tinted
        )
        // The blurred silhouette is the destination and the content is the source of SRC_OVER, so
        // the content is drawn on top of its shadow.
        return RenderEffect.createBlendModeEffect(blur(shadow.getDouble("standardDeviation").toFloat(), offset), content, BlendMode.SRC_OVER)
    }

    // The RenderEffect of the whole list, each filter chained onto the ones before it; null for
    // an empty list.
    fun renderEffect(filters: ReadableArray): RenderEffect? {
        var effect: RenderEffect? = null
        for (index in 0 until filters.size()) {
            val filter = filters.getMap(index)
            // Each map is read by its first key, which names the filter; that key's value is the
            // amount, or the shadow map.
            val key = filter.entryIterator.next().key
            effect = when (key) {
                "blur" -> blur(filter.getDouble(key).toFloat(), effect)
                "dropShadow" -> dropShadow(filter.getMap(key)!!, effect)
                else -> {
                    val matrix = colorMatrix(key, filter.getDouble(key).toFloat())
                    if (matrix == null) {
                        throw IllegalArgumentException("Invalid filter name: $key")
                    }
                    val colorFilter = ColorMatrixColorFilter(matrix)
                    if (effect == null) RenderEffect.createColorFilterEffect(colorFilter)
                    else RenderEffect.createColorFilterEffect(colorFilter, effect)
                }
            }
        }
        return effect
    }
}
