/*
 * Exercises one small collection helper per test: a computing iterator, equality of stateless
 * request objects, a seeded generator sequence, an int ring buffer, indexed iterators, an enum
 * entries list, map helpers, a closeable scope and empty maps. Each test builds its helper
 * directly and checks only observable results, such as element order, sizes, equality and the
 * exceptions thrown on bad input.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Collections and iterators of the library pieces. */
class CollectionsIteratorsTest {

    private class Letters(private val letters: List<String>) : ComputingIterator() {
        private var next = 0

        override fun computeNext(): String? {
            if (next == letters.size) {
                // Setting state to 3 is how this subclass signals the end; the null returned with
                // it is not yielded.
                state = 3
                return null
            }
            return letters[next++]
        }
    }

    @Test
    fun computingIteratorYieldsComputedValuesThenEnds() {
        val iterator = Letters(listOf("a", "b"))
        assertTrue(iterator.hasNext())
        assertEquals(listOf("a", "b"), iterator.asSequence().toList())
        assertFalse(iterator.hasNext())
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
    }

    @Test
    fun statelessRequestsAreOneElementOfAHashSet() {
        assertEquals(1, hashSetOf(WebTriggerParams(), WebTriggerParams()).size)
        assertEquals(DeletionRequest(), DeletionRequest())
        assertEquals(1, hashSetOf(DeletionRequest(), DeletionRequest()).size)
    }

    @Test
    fun generatorSequenceRunsFromTheSeedUntilNull() {
        // The first lambda maps each value to the next and null ends the sequence; the second
        // gives the seed. From 1: 2, 4, 8, then 8 is not below 8, so null stops it. A null seed
        // yields nothing.
        val sequence = GeneratorSequence<Int>({ if (it < 8) it * 2 else null }, { 1 })
        assertEquals(listOf(1, 2, 4, 8), sequence.toList())
        assertEquals(emptyList<Int>(), GeneratorSequence<Int>({ it }, { null }).toList())
    }

    @Test
    fun intRingBufferGrowsInOrderAndRejectsIndicesPastItsSize() {
        val buffer = IntRingBuffer()
        // After 11 appends, get(i) returns the i-th appended value in order, and index 11, equal
        // to the size, throws.
        for (value in 0 until 11) buffer.addLast(value * 10)
        assertEquals(11, buffer.size())
        assertEquals((0 until 11).map { it * 10 }, (0 until buffer.size()).map { buffer.get(it) })
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { buffer.get(11) }
    }

    @Test
    fun indexedIteratorsCountPositions() {
        // PairIterable pairs each array element with its position, x at 0 and y at 1;
        // IntValueIterator over IndexSource(3) yields 0, 1, 2.
        assertEquals(listOf(IndexedValue(0, "x"), IndexedValue(1, "y")), PairIterable<String>(ArrayHolder(arrayOf("x", "y"))).toList())
        assertEquals(listOf(0, 1, 2), IntValueIterator(IndexSource(3)).asSequence().toList())
    }

    private enum class Color { RED, GREEN }

    @Test
    fun enumEntriesListFindsEntriesByOrdinalAndRejectsBadIndices() {
        val entries = EnumEntriesList(Color.values())
        assertEquals(listOf(Color.RED, Color.GREEN), entries.toList())
        assertEquals(1, entries.indexOf(Color.GREEN))
        assertTrue(Color.RED in entries)
        assertThrows(IndexOutOfBoundsException::class.java) { entries[2] }
        // Round-trips the list through Java serialization; the copy must equal the original.
        val copy = java.io.ObjectInputStream(java.io.ByteArrayInputStream(java.io.ByteArrayOutputStream().also {
            java.io.ObjectOutputStream(it).use { out -> out.writeObject(entries) }
        }.toByteArray())).readObject()
        assertEquals(entries, copy)
    }

    @Test
    fun mapHelpersKeepOrderAndRejectMissingKeys() {
        val pairs = arrayListOf("b" to 1, "a" to 2, "b" to 3)
        // The duplicate key b takes the later value 3 but keeps its first position, so the order
        // is b then a.
        assertEquals(listOf("b" to 3, "a" to 2), pairs.fromPairList().toPairList())
        // Matches 12 / 0.75 + 1 = 16 + 1.
        assertEquals(17, mapCapacity(12))
        assertEquals(5, getOrImplicitDefault("x", mapOf("x" to 5)))
        // A missing key throws rather than giving null.
        assertThrows(NoSuchElementException::class.java) { getOrImplicitDefault("y", mapOf("x" to 5)) }
    }

    @Test
    fun closeableScopeClosesEveryRegisteredCloseable() {
        val closed = mutableListOf<String>()
        val scope = object : CloseableScope() {}
        scope.closeables!!.taggedValues["key"] = AutoCloseable { closed += "keyed" }
        scope.closeables!!.closeables += AutoCloseable { closed += "plain" }
        // This closeable throws, yet closeAll returns normally and marks the scope closed; the
        // keyed closeable is closed before the plain one.
        scope.closeables!!.closeables += AutoCloseable { throw IllegalStateException("fails") }
        scope.closeAll()
        assertEquals(listOf("keyed", "plain"), closed)
        assertTrue(scope.closeables!!.closed)
    }

    @Test
    fun emptyMapsAreAllEqual() {
        val first = object : EmptyMapBase<Int>() {}
        val second = object : EmptyMapBase<String>() {}
        // Empty maps of different value types are equal with equal hash codes, but none equals the
        // standard emptyMap.
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
        assertFalse(first.equals(emptyMap<Int, Int>()))
    }
}
