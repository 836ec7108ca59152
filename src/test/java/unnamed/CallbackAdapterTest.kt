/*
 * Checks that CallbackAdapter case 0 passes true to its callback only for the bare string true, so
 * a quoted string or null gives false.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class CallbackAdapterTest {
    @Test
    fun scriptResultIsTrueOnlyForTheExactString() {
        val seen = ArrayList<Boolean>()
        val adapter = CallbackAdapter(0, { ready: Boolean -> seen.add(ready) })
        adapter.onReceiveValue("true")
        adapter.onReceiveValue("\"true\"")
        adapter.onReceiveValue(null)
        assertEquals(listOf(true, false, false), seen)
    }
}
