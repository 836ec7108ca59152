/*
 * An (Int) -> Unit function that throws NullPointerException for every argument.
 */
package unnamed

class ThrowingIntFunction : (Int) -> Unit {
    override fun invoke(value: Int) {
        throw NullPointerException()
    }
}
