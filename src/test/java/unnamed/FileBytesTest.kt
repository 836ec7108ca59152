/*
 * Checks byte, file and URI helpers: byte range comparison, byte swapping, hex text, bounds
 * checks, segment lookup, chunked string writing, recursive file walking, and a file provider that
 * rewrites URIs before delegating. The walking test drives FileSystemWalker.collectRecursively
 * directly as a sequence body, casting a plain lambda to a suspend SequenceScope receiver, so it
 * sees the paths in the order they are yielded.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.file.Files
import kotlin.coroutines.Continuation
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import unnamed.ByteArrays.checkOffsetAndCount
import unnamed.ByteArrays.toHexString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileBytesTest {
    @Test
    fun byteHelpersCompareSwapAndPrint() {
        // Compares 2 bytes from offset 1 in each array: 2,3 against 2,3.
        assertTrue(ByteArrays.rangeEquals(byteArrayOf(1, 2, 3), 1, byteArrayOf(9, 2, 3), 1, 2))
        // From offset 0: 1,2 against 1,3.
        assertFalse(ByteArrays.rangeEquals(byteArrayOf(1, 2, 3), 0, byteArrayOf(1, 3), 0, 2))
        assertEquals(0x44332211, ByteArrays.reverseBytes(0x11223344))
        assertEquals("ff", (-1).toByte().toHexString())
        // Hex text has no leading zeros, so 0x1f prints as 1f and zero as 0.
        assertEquals("1f", 0x1f.toHexString())
        assertEquals("0", 0.toHexString())
        // Offset 4 plus count 6 reaches exactly the size 10, which is allowed; 4 plus 7 in the
        // next test throws.
        10L.checkOffsetAndCount(4, 6)

        // Three segments of 3, 4 and 3 bytes; the first three entries of the int array are their
        // cumulative ends 3, 7 and 10.
        val bytes = SegmentedBytes(arrayOf(ByteArray(3), ByteArray(4), ByteArray(3)), intArrayOf(3, 7, 10, 0, 0, 0))
        // searchKey maps a byte position to its segment: 2 lies in segment 0, 3 and 6 in segment
        // 1, which ends at 7, and 9 in segment 2.
        assertEquals(listOf(0, 1, 1, 2), listOf(2, 3, 6, 9).map { SparseIntSearch.searchKey(bytes, it) })
    }

    @Test(expected = ArrayIndexOutOfBoundsException::class)
    fun rangePastTheEndIsRejected() {
        10L.checkOffsetAndCount(4, 7)
    }

    @Test
    fun longStringsAreWrittenInChunksWithoutSplittingSurrogates() {
        val file = Files.createTempFile("chunks", ".txt").toFile()
        // 24,002 chars: a, 12,000 surrogate pairs and é; reading back an identical text shows no
        // pair was split wherever a chunk ended.
        val text = "a" + "\uD83D\uDE00".repeat(12_000) + "é"
        FileOutputStream(file).use { ChunkedStringWriter.writeString(it, text, Charsets.UTF_8) }
        assertEquals(text, file.readText())
        // é has no US-ASCII form, so each one is written as ?.
        FileOutputStream(file).use { ChunkedStringWriter.writeString(it, "é".repeat(20_000), Charsets.US_ASCII) }
        assertEquals("?".repeat(20_000), file.readText())
    }

    @Test
    fun fileTreeIsWalkedWithParentsFirstOrLast() {
        val fs = FileSystem.SYSTEM
        val root = Files.createTempDirectory("walk").toOkioPath()
        fs.createDirectories(root / "a")
        fs.write(root / "a" / "f") {}
        fs.write(root / "g") {}
        fun walk(postorder: Boolean): List<String> {
            // collectRecursively takes the sequence scope and a continuation as plain parameters,
            // so this lambda is cast to a suspend receiver function to serve as the sequence body.
            val start = { scope: SequenceScope<Path>, done: Continuation<Unit> ->
                FileSystemWalker.collectRecursively(scope, fs, ArrayDeque(), root, postorder, done)
            }
            @Suppress("UNCHECKED_CAST")
            return sequence(start as suspend SequenceScope<Path>.() -> Unit).map { it.toString().removePrefix(root.toString()) }.toList()
        }
        // Preorder: each directory comes before its contents; root shows as the empty string once
        // its prefix is removed.
        assertEquals(listOf("", "/a", "/a/f", "/g"), walk(false))
        // Postorder: contents come first and root comes last.
        assertEquals(listOf("/a/f", "/a", "/g", ""), walk(true))
    }

    @Test
    fun fileProviderMapsEachUriBeforeTheDelegate() {
        val calls = mutableListOf<String>()
        val delegate = object : FileDelegate {
            override fun openOutputStream(uri: Uri): OutputStream = File.createTempFile("out", null).outputStream().also { calls += "open $uri" }
            override fun deleteUri(uri: Uri) { calls += "delete $uri" }
            override fun renameUri(oldUri: Uri, newUri: Uri) { calls += "rename $oldUri $newUri" }
        }
        val provider = object : AbstractFileProvider() {
            override fun getDelegate() = delegate
            override fun mapUri(uri: Uri): Uri = uri.buildUpon().scheme("file").build()
        }
        provider.openOutputStream(Uri.parse("app://x/a")).close()
        provider.deleteUri(Uri.parse("app://x/b"))
        provider.renameUri(Uri.parse("app://x/c"), Uri.parse("app://x/d"))
        assertEquals(listOf("open file://x/a", "delete file://x/b", "rename file://x/c file://x/d"), calls)
    }
}
