package unnamed

import com.facebook.appevents.AppEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class kl2Test {
    private fun event(name: String) = AppEvent("MainActivity", name, null, null, false, false, null)

    @After
    fun tearDown() {
        kl2.b = false
        kl2.d.clear()
    }

    @Test
    fun b_dropsDeprecatedEvents_onlyWhileEnabled() {
        kl2.d.add("OldEvent")
        val events = arrayListOf(event("OldEvent"), event("NewEvent"))

        kl2.b(events)
        assertEquals(2, events.size)

        kl2.b = true
        kl2.b(events)
        assertEquals(listOf("NewEvent"), events.map { it.name })
    }
}
