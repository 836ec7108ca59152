package unnamed

// Growable circular buffer of ints; the capacity is always a power of two
class IntRingBuffer {
    // Index of the first element
    var head: Int = 0

    // Index one past the last element
    var tail: Int = 0
    var capacityBitmask: Int
    var elements: IntArray

    init {
        val minCapacity = 8
        // Rounds up to a power of two so masking can replace modulo. 8 is already one and stays 8.
        val capacity = if (Integer.bitCount(minCapacity) != 1) {
            Integer.highestOneBit(minCapacity - 1) shl 1
        } else {
            minCapacity
        }
        capacityBitmask = capacity - 1
        elements = IntArray(capacity)
    }

    // Appends an element, doubling the capacity when the buffer becomes full
    fun addLast(element: Int) {
        elements[tail] = element
        // The mask wraps the index, e.g. tail 7 becomes 0 at capacity 8.
        tail = (tail + 1) and capacityBitmask
        // tail meeting head means full, so the buffer grows at once and never holds an ambiguous
        // full state.
        if (tail == head) {
            val size = elements.size
            val rightCount = size - head
            val newCapacity = size shl 1
            // shl 1 overflows to a negative value past the int range.
            if (newCapacity >= 0) {
                val newElements = IntArray(newCapacity)
                // Copies head..end first, then 0..head, so the elements sit in order from index 0.
                elements.copyInto(newElements, 0, head, size)
                elements.copyInto(newElements, rightCount, 0, head)
                elements = newElements
                head = 0
                tail = size
                capacityBitmask = newCapacity - 1
                return
            }
            StateErrors.fail("Max array capacity exceeded")
        }
    }

    fun get(index: Int): Int {
        if (index < 0 || index >= size()) {
            throw ArrayIndexOutOfBoundsException()
        }
        return elements[(head + index) and capacityBitmask]
    }

    /**
     * Works because capacity is a power of two, e.g. head 6, tail 2, capacity 8 gives (2 - 6) and
     * 7 = 4.
     */
    fun size(): Int = (tail - head) and capacityBitmask
}
