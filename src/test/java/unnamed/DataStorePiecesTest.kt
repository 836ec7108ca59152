/*
 * Checks file-backed data store pieces with a serializer that stores an Int as its decimal text
 * and uses -1 as the default. Each test gets a fresh temp directory. The tests show that a store's
 * state is null until data collection starts, that a loader reads the file or falls back to the
 * default, that a closed loader refuses to read, and that a preferences edit leaves the original
 * untouched.
 */
package unnamed

import androidx.datastore.core.Serializer
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DataStorePiecesTest {
    private object NumberSerializer : Serializer<Int> {
        override val defaultValue = -1
        override suspend fun readFrom(input: InputStream) = input.readBytes().decodeToString().toInt()
        override suspend fun writeTo(t: Int, output: OutputStream) = output.write(t.toString().toByteArray())
    }

    private val dir: File = Files.createTempDirectory("store").toFile()

    @Test
    fun storeStateIsReadFromFileOrDefault() = runBlocking {
        File(dir, "n").writeText("42")
        val store = DataStoreImpl(File(dir, "n"), NumberSerializer)
        assertNull(store.state)
        // startDataCollection runs inside a flow so it has a coroutine; state is read after it and
        // gives the 42 written above.
        assertEquals(42, flow { startDataCollection(store); emit(store.state) }.first())
        // A missing file yields the serializer default -1.
        assertEquals(-1, FileLoader(File(dir, "missing"), NumberSerializer).readData())
    }

    @Test(expected = IllegalStateException::class)
    fun closedLoaderRefusesToRead() = runBlocking {
        val loader = FileLoader(File(dir, "n"), NumberSerializer)
        loader.close()
        loader.readData()
        // Makes runBlocking return Unit, since JUnit 4 needs a void test method rather than the
        // Int readData returns.
        Unit
    }

    @Test
    fun preferencesAreEditedOnACopy() = runBlocking {
        val count = intPreferencesKey("count")
        val before = preferencesOf(count to 1)
        // editTransform returns a function that is applied to before; it yields a changed copy
        // where 1 becomes 2, while before stays 1.
        val after = editTransform { it[count] = it[count]!! + 1 }(before)
        assertEquals(2, after[count])
        assertEquals(1, before[count])
    }
}
