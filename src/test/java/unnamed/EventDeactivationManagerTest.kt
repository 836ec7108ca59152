/*
 * Checks that EventDeactivationManager removes, in place, the events whose names are in its
 * deprecated set, and only once enabled. Both enabled and deprecatedEvents are shared global
 * state, so tearDown resets them after each test.
 */
package unnamed

import com.facebook.appevents.AppEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventDeactivationManagerTest {
    private fun event(name: String) = AppEvent("MainActivity", name, null, null, false, false, null)

    @After
    fun tearDown() {
        EventDeactivationManager.enabled = false
        EventDeactivationManager.deprecatedEvents.clear()
    }

    @Test
    fun processEvents_dropsDeprecatedEvents_onlyWhileEnabled() {
        EventDeactivationManager.deprecatedEvents.add("OldEvent")
        val events = arrayListOf(event("OldEvent"), event("NewEvent"))

        EventDeactivationManager.processEvents(events)
        // While disabled, the list is left untouched even though OldEvent is listed.
        assertEquals(2, events.size)

        EventDeactivationManager.enabled = true
        EventDeactivationManager.processEvents(events)
        assertEquals(listOf("NewEvent"), events.map { it.name })
    }
}
