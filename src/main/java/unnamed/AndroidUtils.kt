/*
 * Collects static helpers for several unrelated jobs: resolving a move request to a Uri,
 * rebuilding and comparing Kotlin reflection types, drawing drawables into pooled bitmaps, reading
 * file streams, applying view filters, attaching saved-state handles, building TLS handshakes,
 * reading safe-parcel fields, and holding display metrics and a native loader delegate. The parcel
 * readers share one pattern: readHeaderSize decodes the field size, the value is read, and the
 * position is then moved to start plus size so the next header is read from the right place. The
 * companion fields reflectionCache, displayMetrics and delegate hold process-wide state. That
 * state is filled lazily or by an init call, which must run before the code that reads it. The
 * abstract members of the class feed resolveUri, which passes control to resolveContentUriSuspend.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.Lifecycle

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.tasks.TaskCompletionSource

import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.filesystem.legacy.EncodingType
import expo.modules.filesystem.legacy.ReadingOptions

import java.io.IOException
import java.io.InputStream
import java.security.cert.Certificate

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.Java16SealedRecordLoader
import kotlin.reflect.jvm.internal.impl.resolve.ResolutionAnchorProvider
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.FlexibleTypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.IndexedParametersSubstitution
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.LazyWrappedType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.SimpleTypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeWithEnhancement
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.RigidTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext

import okhttp3.CipherSuite
import okhttp3.TlsVersion
import okhttp3.internal.immutableListOf

/**
 * Subclasses supply the bridge context, the resolver factory and the trim hook. resolveCustomUri
 * can be overridden to end resolution before any move happens.
 */
abstract class AndroidUtils {
    /**
     * resolveContentUriSuspend calls this three times, once each for creating the resolver, for
     * the move and for the delete check, so each step works with whatever object that call
     * returns.
     */
    abstract fun getBridgeContext(): BridgeContext

    /**
     * resolveContentUriSuspend calls this on request.context.androidUtils, which need not be the
     * instance that resolveUri was called on.
     */
    abstract fun createResolver(context: BridgeContext, request: MoveRequest): UriResolver

    abstract fun onTrimMemory(level: Int)

    /**
     * The default null lets resolveContentUriSuspend go on to move and delete.
     */
    open fun resolveCustomUri(resolver: UriResolver): Uri? {
        return null
    }

    /**
     * Passes this instance as the one whose bridge context and resolveCustomUri are used.
     */
    suspend fun resolveUri(request: MoveRequest): Uri? {
        return resolveContentUriSuspend(this, request)
    }

    companion object {
        /**
         * Null until getReflectionCache first runs. After that it holds the looked-up methods, or
         * an all-null cache.
         */
        @JvmField
        var reflectionCache: Java16SealedRecordLoader.Cache? = null

        @JvmStatic
        suspend fun resolveContentUriSuspend(androidUtils: AndroidUtils, request: MoveRequest): Uri? {
            val context = androidUtils.getBridgeContext()
            val resolver = request.context.androidUtils.createResolver(context, request)
            // A non-null result from resolveCustomUri wins, and move is never called.
            androidUtils.resolveCustomUri(resolver)?.let { return it }

            val moveContext = androidUtils.getBridgeContext()
            val result = resolver.move(moveContext)

            // A failed delete throws MoveException with code 21 after the move has already run,
            // and the moved Uri is discarded.
            if (!androidUtils.getBridgeContext().deleteSource()) {
                throw MoveException(
                    "Failed to delete source after move",
                    21
                )
            }

            return result
        }

        /**
         * The pool paired with every bitmap that drawableToBitmap did not draw into a bitmap from
         * its own pool argument.
         */
        @JvmField
        val defaultInstance = BitmapPoolAdapter()

        /**
         * A capability keyed by the given name string.
         */
        @JvmField
        val resolutionAnchorProvider = ModuleCapability<ResolutionAnchorProvider>("ResolutionAnchorProvider")

        @JvmStatic
        fun createFlexibleType(projection: TypeProjection, parameter: TypeParameterDescriptor?): TypeProjection {
            // The projection is returned unchanged when parameter is null or when its kind is
            // INVARIANT.
            parameter ?: return projection
            if (projection.projectionKind == Variance.INVARIANT) return projection

            return if (parameter.variance == projection.projectionKind) {
                if (projection.isStarProjection) {
                    // NO_LOCKS means the lazy type is computed without synchronization, from the
                    // projection's own type.
                    TypeProjectionImpl(LazyWrappedType(LockBasedStorageManager.NO_LOCKS) { projection.type })
                } else {
                    TypeProjectionImpl(projection.type)
                }
            } else {
                TypeProjectionImpl(CapturedTypeConstructorKt.createCapturedType(projection))
            }
        }

        @JvmStatic
        fun mergeTypeProjections(substitution: TypeSubstitution): TypeSubstitution {
            if (substitution !is IndexedParametersSubstitution) return CapturedTypeConstructorKt.wrapWithCapturingSubstitution(substitution, true)

            val arguments = substitution.arguments
            val parameters = substitution.parameters
            val size = minOf(arguments.size, parameters.size)

            val newProjections = List(size) { i ->
                createFlexibleType(arguments[i], parameters[i])
            }.toTypedArray()

            // The full parameters list is passed along with the possibly shorter projections
            // array.
            return IndexedParametersSubstitution(parameters, newProjections, true)
        }

        @JvmStatic
        fun applyTypeQualifier(type: UnwrappedType, enhancement: KotlinType?): UnwrappedType? {
            if (type is TypeWithEnhancement) {
                // Enhanced types are peeled recursively before qualifying.
                return applyTypeQualifier(type.origin, enhancement)
            }

            return when {
                // No enhancement, or the type itself, leaves type unchanged.
                enhancement == null || enhancement == type -> type
                type is SimpleType -> {
                    SimpleTypeWithEnhancement(type, enhancement)
                }

                type is FlexibleType -> {
                    FlexibleTypeWithEnhancement(type, enhancement)
                }

                else -> {
                    // No other kind of unwrapped type exists.
                    throw NoWhenBranchMatchedException()
                }
            }
        }

        @JvmStatic
        fun getUnwrappedTypeOrNull(type: KotlinType): KotlinType? {
            return if (type is TypeWithEnhancement) {
                type.enhancement
            } else null
        }

        @JvmStatic
        fun findNativeModulesProxy(reactContext: ReactContext): NativeModulesProxy? {
            // Bridge mode looks up the proxy by module name. Bridgeless mode requires reactContext
            // to be a BridgelessReactContext and scans its host's modules by type.
            return if (!reactContext.isBridgeless) {
                // The safe cast gives null when the module is absent or has another type.
                reactContext.catalystInstance?.getNativeModule("NativeUnimoduleProxy") as? NativeModulesProxy
            } else {
                val bridgelessContext = reactContext as BridgelessReactContext
                // The first module of NativeModulesProxy type wins. A null module list gives null.
                bridgelessContext.host.nativeModules?.find {
                    it is NativeModulesProxy
                } as? NativeModulesProxy
            }
        }

        @JvmStatic
        fun substituteWithNullability(type: UnwrappedType, source: KotlinType): UnwrappedType? {
            return applyTypeQualifier(type, getUnwrappedTypeOrNull(source))
        }

        // Looks up the sealed-class and record reflection methods once and caches them.
        @JvmStatic
        fun getReflectionCache(): Java16SealedRecordLoader.Cache {
            reflectionCache?.let { return it }
            val cache = try {
                Java16SealedRecordLoader.Cache(
                    Class::class.java.getMethod("isSealed"),
                    Class::class.java.getMethod("getPermittedSubclasses"),
                    Class::class.java.getMethod("isRecord"),
                    Class::class.java.getMethod("getRecordComponents")
                )
            } catch (e: NoSuchMethodException) {
                // If any one of the four methods is missing, every entry is null, not just the
                // missing one.
                Java16SealedRecordLoader.Cache(null, null, null, null)
            }
            // Stored so that later calls return at the first line without reflection.
            reflectionCache = cache
            return cache
        }

        @JvmStatic
        fun drawableToBitmap(pool: BitmapPool, drawable: Drawable, outWidth: Int, outHeight: Int ): BitmapResource? {
            val current = drawable.current
            var outW = outWidth
            var outH = outHeight
            var result: Bitmap? = null
            var isReusable = false
            if (current is BitmapDrawable) {
                // The drawable's own bitmap is used as is: nothing is drawn, and outWidth and
                // outHeight are ignored.
                result = current.bitmap
            } else if (current is Animatable) {
                // An Animatable ends with a null result and so a null return.
                result = null
            } else {
                // Int.MIN_VALUE is the original-size request named in the log text. It can be met
                // only from a positive intrinsic size.
                if (outW == Int.MIN_VALUE && current.intrinsicWidth <= 0) {
                    if (Log.isLoggable("DrawableToBitmap", Log.WARN)) {
                        Log.w(
                            "DrawableToBitmap",
                            "Unable to draw $current to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic width"
                        )
                    }
                    return null
                } else if (outH == Int.MIN_VALUE && current.intrinsicHeight <= 0) {
                    if (Log.isLoggable("DrawableToBitmap", Log.WARN)) {
                        Log.w(
                            "DrawableToBitmap", "Unable to draw $current to Bitmap with Target.SIZE_ORIGINAL "
                                    + "because the Drawable has no intrinsic height"
                        )
                    }

                    return null
                } else {
                    // Positive intrinsic sizes replace the requested ones. Example: a request of
                    // 100x100 with intrinsic width 48 and intrinsic height -1 draws at 48x100.
                    if (current.intrinsicWidth > 0) {
                        outW = current.intrinsicWidth
                    }

                    if (current.intrinsicHeight > 0) {
                        outH = current.intrinsicHeight
                    }

                    // The shared lock is held while drawing into the pooled bitmap, and it is
                    // released in finally even if draw throws.
                    val lock = BitmapDrawableLock.lock
                    lock.lock()
                    result = pool.get(outW, outH)
                    try {
                        val canvas = Canvas(result)
                        current.setBounds(0, 0, outW, outH)
                        current.draw(canvas)
                        // Detaches the canvas so that it no longer refers to the bitmap once the
                        // bitmap is returned.
                        canvas.setBitmap(null)
                    } finally {
                        lock.unlock()
                    }
                    isReusable = true
                }
            }
            // Only a bitmap drawn here, from pool.get, is returned paired with pool. A bitmap
            // taken straight from a BitmapDrawable is paired with defaultInstance instead.
            val resultPool = if (isReusable) pool else defaultInstance
            return if (result == null) null else BitmapResource(resultPool, result)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStream(stream: InputStream, encoding: EncodingType, options: ReadingOptions): String {
            val bytes: ByteArray
            val length = options.length
            val position = options.position
            if (length != null && position != null) {
                var remaining = position.toLong()
                // skip may move fewer bytes than asked, so it is repeated until the offset is
                // reached or the stream ends.
                while (remaining > 0L) {
                    val skipped = stream.skip(remaining)
                    if (skipped > 0L) {
                        remaining -= skipped
                        continue
                    }
                    // skip() made no progress; read a single byte to detect the end of the stream
                    if (stream.read() == -1) {
                        break
                    }
                    remaining--
                }
                // A negative length makes this allocation throw before anything is read.
                val buffer = ByteArray(length)
                var offset = 0
                // A single read may fill only part of the buffer, so reading continues until
                // length bytes are read or read returns 0 or less.
                while (offset < length) {
                    val read = stream.read(buffer, offset, length - offset)
                    if (read <= 0) {
                        break
                    }
                    offset += read
                }
                // Trims the buffer to the bytes actually read, so a short stream gives a shorter
                // result rather than trailing zeros.
                bytes = buffer.copyOf(offset)
            } else {
                bytes = stream.readBytes()
            }
            if (encoding == EncodingType.BASE64) {
                // NO_WRAP keeps the encoded text on one line. Every other encoding decodes the
                // bytes as UTF-8.
                return Base64.encodeToString(bytes, Base64.NO_WRAP)
            }
            return String(bytes, Charsets.UTF_8)
        }

        @JvmStatic
        fun clampLength(start: Int, maxLength: Int, end: Int): Int {
            return minOf(maxOf(0, end - start), maxLength)
        }

        @JvmStatic
        fun applyFilters(view: View, filters: ReadableArray?, forceHardwareLayer: Boolean?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Clears any earlier render effect, so a color-matrix list or null filters never
                // leave an old blur behind.
                view.setRenderEffect(null)
            }
            var paint: Paint? = null
            if (filters != null) {
                // Blur and drop shadow need a RenderEffect; everything else is a color matrix.
                var usesRenderEffect = filters.size() == 0
                if (!usesRenderEffect) {
                    for (index in 0 until filters.size()) {
                        val filter = filters.getMap(index)
                        if (filter == null) {
                            error("Required value was null.")
                        }
                        // Only the first entry of each filter map is looked at, and any further
                        // keys are ignored.
                        val key = filter.entryIterator.next().key
                        if (key == "blur" || key == "dropShadow") {
                            usesRenderEffect = true
                            break
                        }
                    }
                }
                if (usesRenderEffect) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        view.setRenderEffect(FilterEffects.renderEffect(filters))
                    }
                } else {
                    val colorFilterPaint = Paint()
                    val matrix = ColorMatrix()
                    for (index in 0 until filters.size()) {
                        val filter = filters.getMap(index)
                        if (filter == null) {
                            error("Required value was null.")
                        }
                        val entry = filter.entryIterator.next()
                        val key = entry.key
                        // The value must be a Double. Any other type throws ClassCastException.
                        val amount = (entry.value as Double).toFloat()
                        val step = when (key) {
                            "saturate" -> ColorMatrix().apply { setSaturation(amount) }
                            "opacity" -> ColorMatrix().apply { setScale(1.0f, 1.0f, 1.0f, amount) }
                            "invert" -> FilterEffects.invert(amount)
                            "grayscale" -> FilterEffects.grayscale(amount)
                            "contrast" -> FilterEffects.contrast(amount)
                            "sepia" -> FilterEffects.sepia(amount)
                            "brightness" -> ColorMatrix().apply { setScale(amount, amount, amount, 1.0f) }
                            "hueRotate" -> FilterEffects.hueRotate(amount)
                            else -> {
                                // An unknown key throws before any paint is applied, so no filter
                                // from the list takes effect.
                                throw IllegalArgumentException("Invalid color matrix filter: $key")
                            }
                        }
                        // preConcat multiplies the running matrix on the right, so when colors
                        // pass through the result, the last filter in the list acts first.
                        matrix.preConcat(step)
                    }
                    colorFilterPaint.colorFilter = ColorMatrixColorFilter(matrix)
                    paint = colorFilterPaint
                }
            }
            if (paint == null) {
                view.setLayerType(
                    if (forceHardwareLayer == true) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE,
                    null
                )
                return
            }
            // With a paint, the layer is hardware whatever forceHardwareLayer says.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }

        @JvmStatic
        fun attachHandleIfNeeded(viewModel: ViewModel, registry: SavedStateRegistry, lifecycle: Lifecycle) {
            val store = viewModel.store
            val closeable: AutoCloseable? = if (store != null) {
                // The tagged entry is read while holding store.lock.
                synchronized(store.lock) {
                    store.closeables["androidx.lifecycle.savedstate.vm.tag"]
                }
            } else {
                null
            }
            val controller = closeable as SavedStateHandleController?
            if (controller != null && !controller.isAttached) {
                controller.attachToLifecycle(registry, lifecycle)
                val state = lifecycle.currentState
                // Any state other than INITIALIZED that sorts below STARTED defers the recreation
                // request to an observer added to lifecycle. Other states run it immediately.
                if (state != Lifecycle.State.INITIALIZED && state < Lifecycle.State.STARTED) {
                    lifecycle.addObserver(RecreateOnStartObserver(lifecycle, registry))
                    return
                }
                // Runs right away for INITIALIZED and for STARTED or later.
                registry.runOnNextRecreation()
            }
        }

        @JvmStatic
        fun checkOffsetAndCount(offset: Int, otherSize: Int, otherOffset: Int, count: Int, size: Int) {
            Preconditions.checkArgument(count >= 0, "count (%d) ! >= 0", count)
            Preconditions.checkArgument(offset >= 0, "offset (%d) ! >= 0", offset)
            Preconditions.checkArgument(otherOffset >= 0, "otherOffset (%d) ! >= 0", otherOffset)
            Preconditions.checkArgument(offset + count <= size, "offset (%d) + count (%d) ! <= %d", offset, count, size)
            Preconditions.checkArgument(otherOffset + count <= otherSize, "otherOffset (%d) + count (%d) ! <= %d", otherOffset, count, otherSize)
        }

        @JvmStatic
        fun handshakeOf(session: SSLSession): Handshake? {
            val emptyCertificates = emptyList<Certificate>()
            val cipherSuite = session.cipherSuite
            if (cipherSuite == null) {
                error("cipherSuite == null")
            }
            if (cipherSuite == "TLS_NULL_WITH_NULL_NULL" || cipherSuite == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuite")
            }
            val suite = CipherSuite.forJavaName(cipherSuite)
            val protocol = session.protocol
            if (protocol == null) {
                error("tlsVersion == null")
            }
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = TlsVersion.forJavaName(protocol)
            // An unverified peer gives an empty list instead of an exception. That list is then
            // handed to Handshake through the trailing lambda.
            val peerCertificates = try {
                val certificates = session.peerCertificates
                if (certificates != null) immutableListOf(*certificates) else emptyCertificates
            } catch (e: SSLPeerUnverifiedException) {
                emptyCertificates
            }
            val localCertificates = session.localCertificates
            return Handshake(
                tlsVersion,
                suite,
                if (localCertificates != null) immutableListOf(*localCertificates) else emptyCertificates
            ) { peerCertificates }
        }

        @JvmStatic
        fun readHeaderSize(parcel: Parcel, header: Int): Int {
            // The upper 16 bits of header hold the field size, unless they are all ones
            // (0xFFFF), in which case the real size follows as a separate int in the parcel. For
            // example, 0x00080003 gives 8 with nothing read, while 0xFFFF0003 consumes the next
            // int. The low 16 bits are not used here.
            return if (header and 0xFFFF0000.toInt() != 0xFFFF0000.toInt()) (header shr 16 and 0xFFFF) else parcel.readInt()
        }

        @JvmStatic
        fun setSystemUiHidden(window: Window, isHidden: Boolean) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> window.setDecorFitsSystemWindows(isHidden)
                else -> @Suppress("DEPRECATION") run {
                    with(window) {
                        // The layout bits that decor fitting uses: true clears them, like the branch above.
                        val visibility = decorView.systemUiVisibility
                        decorView.systemUiVisibility = if (isHidden) {
                            visibility and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
                        } else {
                            visibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun enforceSize(parcel: Parcel, header: Int, size: Int) {
            val readSize = readHeaderSize(parcel, header)
            if (readSize != size) {
                throw SafeParcelReader.ParseException(
                    "Expected size $size got $readSize (0x${
                        Integer.toHexString(
                            readSize
                        )
                    })", parcel
                )
            }
        }

        @JvmStatic
        fun skipField(parcel: Parcel, header: Int) {
            // Moves past the field body. With an escape header the extra size int has already been
            // consumed, so the jump starts after it.
            parcel.setDataPosition(readHeaderSize(parcel, header) + parcel.dataPosition())
        }

        @JvmStatic
        fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            val result = creator.createFromParcel(parcel)
            parcel.setDataPosition(start + length)

            return result as Parcelable?
        }

        @JvmStatic
        fun readStrongBinder(parcel: Parcel, header: Int): IBinder? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            // Same size-and-reposition pattern as readParcelable, with the binder read from the
            // field body.
            val result = parcel.readStrongBinder()
            parcel.setDataPosition(start + length)

            return result
        }

        @JvmStatic
        fun readBundle(parcel: Parcel, header: Int): Bundle? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            // The bundle is read in place, and the jump to start plus size skips any padding after
            // it.
            val result = parcel.readBundle()
            parcel.setDataPosition(start + length)

            return result
        }

        @JvmStatic
        fun readInt(parcel: Parcel, header: Int): Int {
            // A field of any other size than 4 throws before anything is read.
            enforceSize(parcel, header, 4)
            return parcel.readInt()
        }

        @JvmStatic
        fun readLong(parcel: Parcel, header: Int): Long {
            // The field must be exactly 8 bytes.
            enforceSize(parcel, header, 8)
            return parcel.readLong()
        }

        @JvmStatic
        fun readBoolean(parcel: Parcel, header: Int): Boolean {
            enforceSize(parcel, header, 4)
            // Stored as a 4-byte int, and any non-zero value reads as true.
            return parcel.readInt() != 0
        }

        @JvmStatic
        fun readIntArray(parcel: Parcel, header: Int): IntArray? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            val result = parcel.createIntArray()
            // Same pattern. The array length comes from the parcel data, not from the header size.
            parcel.setDataPosition(length + start)

            return result
        }

        @JvmStatic
        fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T?>? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            // The elements are built by creator, and the position then jumps to the field end.
            val result = parcel.createTypedArray(creator)
            parcel.setDataPosition(start + length)

            return result
        }

        @JvmStatic
        fun readString(parcel: Parcel, header: Int): String? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            // Size 0 gives null, which is not the same as an empty string.
            val result = parcel.readString()
            parcel.setDataPosition(start + length)

            return result
        }

        @JvmStatic
        fun <T> readTypedArrayList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
            val length = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()

            if (length == 0) {
                return null
            }

            // Same as readTypedArray, but returns an ArrayList.
            val result= parcel.createTypedArrayList(creator)
            parcel.setDataPosition(start + length)

            return result
        }

        @JvmStatic
        fun enforceNoOverread(parcel: Parcel, end: Int) {
            if (parcel.dataPosition() != end) {
                throw SafeParcelReader.ParseException("Overread allowed size end=$end", parcel)
            }
        }

        @JvmStatic
        fun resolveTaskResult(status: Status, result: Any?, taskCompletionSource: TaskCompletionSource<Any?>) {
            // The result is passed on only when status.isSuccess holds. Otherwise the status is
            // converted to its ApiException and set as the task's exception.
            if (status.isSuccess) {
                taskCompletionSource.setResult(result)
            } else {
                taskCompletionSource.setException(ApiExceptionUtil.fromStatus(status))
            }
        }

        @JvmStatic
        fun areEquivalentTypes(typeSystem: TypeSystemContext, first: RigidTypeMarker, second: RigidTypeMarker): Boolean = typeSystem.run {
            if (argumentsCount(first) != argumentsCount(second) || isMarkedNullable(first) != isMarkedNullable(second) || isDefinitelyNotNullType(first) != isDefinitelyNotNullType(second)) {
                return false
            }

            if (!areEqualTypeConstructors(typeConstructor(first), typeConstructor(second))) {
                return false
            }

            // The per-argument comparison is skipped when identicalArguments reports a match.
            if (identicalArguments(first, second)) return true

            val paramCount = argumentsCount(first)
            for (paramIndex in 0 until paramCount) {
                val firstArg = getArgument(first, paramIndex)
                val secondArg = getArgument(second, paramIndex)
                if (isStarProjection(firstArg) != isStarProjection(secondArg)) return false
                // Star projections match once both sides are stars, and their types are not
                // compared.
                if (isStarProjection(firstArg)) continue
                if (getVariance(firstArg) != getVariance(secondArg)) return false

                // Each non-star argument is expected to have a type. A null here throws
                // NullPointerException.
                val firstType = getType(firstArg)!!
                val secondType = getType(secondArg)!!

                // Recurses through areEquivalentTypeRefs, so nested arguments are compared to any
                // depth.
                if (!areEquivalentTypeRefs(typeSystem, firstType, secondType)) return false
            }
            return true
        }

        @JvmStatic
        fun areEquivalentTypeRefs(typeSystem: TypeSystemContext, first: KotlinTypeMarker, second: KotlinTypeMarker): Boolean {
            if (first === second) return true
            val firstRigid = typeSystem.asRigidType(first)
            val secondRigid = typeSystem.asRigidType(second)
            // When only one side has a rigid form, the comparison falls through to the
            // flexible-bound check.
            if (firstRigid != null && secondRigid != null) {
                return areEquivalentTypes(typeSystem, firstRigid, secondRigid)
            }
            val firstFlex = typeSystem.asFlexibleType(first)
            val secondFlex = typeSystem.asFlexibleType(second)
            // Both the lower bounds and the upper bounds must be equivalent. Otherwise the result
            // is false.
            if (
                firstFlex != null && secondFlex != null &&
                areEquivalentTypes(
                    typeSystem,
                    typeSystem.lowerBound(firstFlex),
                    typeSystem.lowerBound(secondFlex)
                ) &&
                areEquivalentTypes(
                    typeSystem,
                    typeSystem.upperBound(firstFlex),
                    typeSystem.upperBound(secondFlex)
                )
            ) return true
            return false
        }

        @JvmStatic
        fun readObjectEndPosition(parcel: Parcel): Int {
            val header = parcel.readInt()
            // The size is decoded before the header is checked, so an escape header consumes its
            // extra int even when the check then fails.
            val size = readHeaderSize(parcel, header)
            val start = parcel.dataPosition()
            // toChar keeps only the low 16 bits of header, so only those bits are compared.
            if (header.toChar() != 20293.toChar()) {
                throw SafeParcelReader.ParseException(
                    "Expected object header. Got 0x${Integer.toHexString(header)}",
                    parcel
                )
            }
            val end = start + size
            // end < start catches a negative size read through the escape int, or a sum that
            // overflows. The end must also lie within the parcel's data.
            if (end < start || end > parcel.dataSize()) {
                throw SafeParcelReader.ParseException("Size read is invalid start=$start end=$end", parcel)
            }

            return end
        }

        @JvmField
        var displayMetrics: DisplayMetrics? = null

        val displayMetrics2: DisplayMetrics?
            get() {
                val metrics = displayMetrics
                if (metrics != null) {
                    return metrics
                }
                // When the metrics are unset, this fails.
                error("DisplayMetricsHolder must be initialized with initDisplayMetricsIfNotInitialized or initDisplayMetrics")
            }

        @JvmStatic
        fun initDisplayMetrics(context: Context) {
            val resources = context.resources
            val metrics = DisplayMetrics()

            metrics.setTo(resources.displayMetrics)

            try {
                @Suppress("DEPRECATION") val display =
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

                // getRealMetrics overwrites the fields of metrics, including scaledDensity, which
                // is why it is restored below.
                @Suppress("DEPRECATION") display.getRealMetrics(metrics)
            } catch (exception: Exception) {
                // We fall back to what getResources().getDisplayMetrics() returns.
            }

            // Keep the scaled density reported by the resources.
            metrics.scaledDensity = resources.displayMetrics.scaledDensity
            displayMetrics = metrics
        }

        @JvmStatic
        fun initDisplayMetricsIfNotInitialized(context: Context) {
            if (displayMetrics != null) {
                return
            }

            initDisplayMetrics(context)
        }

        @JvmField
        var delegate: NativeLoaderDelegate? = null

        @JvmStatic
        fun init(newDelegate: NativeLoaderDelegate) {
            synchronized(AndroidUtils::class.java) {
                if (delegate != null) {
                    return
                }
            }

            synchronized(AndroidUtils::class.java) {
                if (delegate != null) {
                    throw IllegalStateException("Cannot re-initialize NativeLoader.")
                }

                delegate = newDelegate
            }
        }

        @JvmStatic
        fun isLibraryAvailable(library: String): Boolean {
            val loader = synchronized(AndroidUtils::class.java) {
                delegate
                    ?: throw IllegalStateException("NativeLoader has not been initialized.  To use standard native library " + "loading, call NativeLoader.init(new SystemDelegate()).")
            }

            return loader.loadLibrary(library)
        }
    }
}
