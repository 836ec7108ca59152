package io.fenteno.ext

import android.net.Uri
import io.fenteno.FentenoTestSupport
import io.fenteno.FentenoTestSupport.openNextScreen
import io.fenteno.FentenoTestSupport.startSdk
import io.fenteno.models.PLYError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FentenoTest {
    @After
    fun cleanUp() = FentenoTestSupport.cleanUp()

    @Test
    fun start_withTheApiKey_isConfigured_andAWrongKeyIsRefused() {
        val (refused, error) = startSdk(apiKey = "wrong-key")
        assertFalse(refused)
        assertEquals(401, (error as PLYError.Api).status)
        assertFalse(Fenteno.isStarted)

        val (configured, noError) = startSdk()
        assertTrue(configured)
        assertNull(noError)
    }

    @Test
    fun handleDeeplink_opensThePlacement_andLeavesOtherLinks() {
        startSdk()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        assertFalse(Fenteno.handleDeeplink(Uri.parse("zaldeno://internal/sub"), activity))

        // The placements path opens the placement named by its last segment, here deeplink, whose
        // presentation is pres_deeplink.
        assertTrue(Fenteno.handleDeeplink(Uri.parse("zaldeno://ply/placements/deeplink"), activity))
        assertEquals("pres_deeplink", openNextScreen().properties!!.presentation.id)
    }
}
