/*
 * Tests AndroidUtils' SafeParcel readers on parcels written by hand. Each field starts with an int
 * header that the test reads and passes to a reader, which consumes the body and leaves the
 * position at the field's end. Reading the end marker last proves that no reader stopped short or
 * ran past its field.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Point
import android.os.Binder
import android.os.Bundle
import android.os.Parcel

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.tasks.TaskCompletionSource

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SafeParcelTest {
    /**
     * A marker written after every parcel's content.
     */
    private val end = 0x7E57

    // Writes a field with the extended header (0xFFFF, then the size), as SafeParcel writers do.
    private fun Parcel.field(id: Int, body: Parcel.() -> Unit) {
        // -65536 sets the header's upper 16 bits to all ones, which marks the size as a separate
        // int that follows. The id sits in the low bits.
        writeInt(-65536 or id)
        val sizeAt = dataPosition()
        writeInt(0)
        val start = dataPosition()
        body()
        val stop = dataPosition()
        setDataPosition(sizeAt)
        // Back-patches the size as the body's byte count, then returns to the body's end so
        // writing can continue.
        writeInt(stop - start)
        setDataPosition(stop)
    }

    private fun parcel(write: Parcel.() -> Unit): Parcel = Parcel.obtain().apply {
        write()
        writeInt(end)
        setDataPosition(0)
    }

    @Test
    fun readsAnObjectsFields() {
        val parcel = parcel {
            // 20293 is the header id that readObjectEndPosition accepts; its size covers all the
            // fields inside.
            field(20293) {
                // A compact header: field id 1 in the low 16 bits and a size of 4 bytes in the
                // high 16 bits.
                writeInt(1 or (4 shl 16))
                writeInt(7)
                field(2) { writeLong(9L) }
                // An int field holding 2, which readBoolean below reads as true.
                writeInt(3 or (4 shl 16))
                writeInt(2)
                // The creator reads less than the field holds: the reader still ends at the field's end.
                field(4) { writeString("hi"); writeInt(99) }
            }
        }
        val objectEnd = AndroidUtils.readObjectEndPosition(parcel)
        assertEquals(7, AndroidUtils.readInt(parcel, parcel.readInt()))
        assertEquals(9L, AndroidUtils.readLong(parcel, parcel.readInt()))
        assertTrue(AndroidUtils.readBoolean(parcel, parcel.readInt()))
        assertEquals("hi", AndroidUtils.readString(parcel, parcel.readInt()))
        // Passes because readString left the position at the end of field 4, which is also the
        // object's end.
        AndroidUtils.enforceNoOverread(parcel, objectEnd)
        assertEquals(end, parcel.readInt())
    }

    @Test
    fun readsEachKindOfField() {
        val parcel = parcel {
            field(1) { writeBundle(Bundle().apply { putString("k", "v") }) }
            field(2) { writeIntArray(intArrayOf(1, 2)) }
            field(3) { writeTypedArray(arrayOf(Point(1, 2)), 0) }
            field(4) { writeTypedList(listOf(Point(3, 4))) }
            field(5) { Point(5, 6).writeToParcel(this, 0) }
            field(6) { writeStrongBinder(Binder()) }
            field(7) { writeInt(1) }
        }
        assertEquals("v", AndroidUtils.readBundle(parcel, parcel.readInt())!!.getString("k"))
        assertArrayEquals(intArrayOf(1, 2), AndroidUtils.readIntArray(parcel, parcel.readInt()))
        assertEquals(Point(1, 2), AndroidUtils.readTypedArray(parcel, parcel.readInt(), Point.CREATOR)!![0])
        assertEquals(listOf(Point(3, 4)), AndroidUtils.readTypedArrayList(parcel, parcel.readInt(), Point.CREATOR))
        assertEquals(Point(5, 6), AndroidUtils.readParcelable(parcel, parcel.readInt(), Point.CREATOR))
        assertNotNull(AndroidUtils.readStrongBinder(parcel, parcel.readInt()))
        AndroidUtils.skipField(parcel, parcel.readInt())
        assertEquals(end, parcel.readInt())
    }

    @Test
    fun zeroLengthFieldsAreNull() {
        // Each int from 0 to 6 is a compact header with that id and size 0. Every reader returns
        // null after reading only the header.
        val parcel = parcel { repeat(7) { writeInt(it) } }
        assertNull(AndroidUtils.readString(parcel, parcel.readInt()))
        assertNull(AndroidUtils.readBundle(parcel, parcel.readInt()))
        assertNull(AndroidUtils.readIntArray(parcel, parcel.readInt()))
        assertNull(AndroidUtils.readTypedArray(parcel, parcel.readInt(), Point.CREATOR))
        assertNull(AndroidUtils.readTypedArrayList(parcel, parcel.readInt(), Point.CREATOR))
        assertNull(AndroidUtils.readParcelable(parcel, parcel.readInt(), Point.CREATOR))
        assertNull(AndroidUtils.readStrongBinder(parcel, parcel.readInt()))
        assertEquals(end, parcel.readInt())
    }

    @Test
    fun malformedFieldsFail() {
        // A long needs 8 bytes, so a field that holds 4 fails instead of being read past.
        assertThrows(SafeParcelReader.ParseException::class.java) { parcel { field(1) { writeInt(1) } }.let { AndroidUtils.readLong(it, it.readInt()) } }
        val short = parcel { field(20293) { writeInt(1 or (4 shl 16)); writeInt(7) } }
        val objectEnd = AndroidUtils.readObjectEndPosition(short)
        // Only the object header was read, so the position is short of the object's end and the
        // check throws.
        assertThrows(SafeParcelReader.ParseException::class.java) { AndroidUtils.enforceNoOverread(short, objectEnd) }
        // An object header id of 20294 is rejected.
        assertThrows(SafeParcelReader.ParseException::class.java) { AndroidUtils.readObjectEndPosition(parcel { field(20294) {} }) }
        // A compact size of 64 puts the object's end far past the 8 bytes the parcel holds.
        assertThrows(SafeParcelReader.ParseException::class.java) { AndroidUtils.readObjectEndPosition(parcel { writeInt(20293 or (64 shl 16)) }) }
    }

    @Test
    fun resolveTaskResultPassesResultOrFailure() {
        val done = TaskCompletionSource<Any?>()
        // Status code 0 counts as success, so the result is passed through.
        AndroidUtils.resolveTaskResult(Status(0), "result", done)
        assertEquals("result", done.task.result)

        val failed = TaskCompletionSource<Any?>()
        // A failing status without a pending intent becomes a plain ApiException that carries its
        // code.
        AndroidUtils.resolveTaskResult(Status(8, "failed"), "result", failed)
        assertFalse(failed.task.isSuccessful)
        assertEquals(8, (failed.task.exception as ApiException).statusCode)
        assertFalse(failed.task.exception is ResolvableApiException)

        val resolvable = TaskCompletionSource<Any?>()
        val intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        // With a pending intent, the failure becomes a ResolvableApiException.
        AndroidUtils.resolveTaskResult(Status(6, "resolve", intent), null, resolvable)
        assertTrue(resolvable.task.exception is ResolvableApiException)
    }
}
