/*
 * Tests resolveUri through Mover, an AndroidUtils whose hooks supply a fixed bridge context, a
 * UriResolver and an optional custom Uri. A move copies the source to the destination and removes
 * the source. A custom Uri is returned without touching either file.
 */
package unnamed

import android.net.Uri

import java.io.File

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoveTest {
    @get:Rule
    val folder = TemporaryFolder()

    // The caller's AndroidUtils: it moves source, and may resolve a Uri of its own.
    private class Mover(source: File, private val custom: Uri? = null) : AndroidUtils() {
        private val context = BridgeContext(this, source)

        override fun getBridgeContext() = context

        override fun createResolver(context: BridgeContext, request: MoveRequest) = UriResolver(request)

        override fun onTrimMemory(level: Int) {}

        override fun resolveCustomUri(resolver: UriResolver) = custom

        // resolveUri runs inside runBlocking so that the test can call it synchronously.
        fun move(destination: File) = runBlocking { resolveUri(MoveRequest(context, destination)) }
    }

    private val destination by lazy { File(folder.root, "moved.txt") }

    @Test
    fun resolveUriMovesTheFile() {
        val source = folder.newFile("source.txt").apply { writeText("data") }
        assertEquals(Uri.fromFile(destination), Mover(source).move(destination))
        assertEquals("data", destination.readText())
        assertFalse(source.exists())
    }

    @Test
    fun customUriWinsWithoutMoving() {
        val source = folder.newFile("source.txt")
        val custom = Uri.parse("content://custom/1")
        // The Uri from resolveCustomUri is returned as it is.
        assertEquals(custom, Mover(source, custom).move(destination))
        assertTrue(source.exists())
        assertFalse(destination.exists())
    }

    @Test
    fun undeletableSourceFails() {
        // File.delete cannot remove a non-empty directory. The source survives, and resolveUri
        // throws MoveException with code 21.
        val source = folder.newFolder("source").apply { File(this, "inside").writeText("x") }
        assertEquals(21, assertThrows(MoveException::class.java) { Mover(source).move(destination) }.code)
    }
}
