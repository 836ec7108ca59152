/*
 * Checks that when the screen handling a redemption link finishes at once, the invalid-code alert
 * opens on the activity still on screen. One activity is fully set up to stand on screen; the
 * other is only created, handles the link and then finishes.
 */
package io.fenteno.billing.redemption

import android.content.ContextWrapper
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import io.fenteno.FentenoTestSupport.startSdk
import io.fenteno.FentenoTestSupport.waitFor
import io.fenteno.R
import io.fenteno.ext.Fenteno
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RedemptionTest {
    @Test
    fun redeemLink_fromAScreenThatFinishesAtOnce_endsOnTheActivityOnScreen() {
        startSdk()
        val onScreen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val deepLinkScreen = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        // Clears earlier dialogs, so the latest alert found below can only come from this link.
        ShadowAlertDialog.reset()
        assertTrue(Fenteno.handleDeeplink(Uri.parse("zaldeno://ply/redeem/NOPE"), deepLinkScreen))
        deepLinkScreen.finish()

        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // The alert's context wraps the activity, so its base context is what is compared.
        assertEquals(onScreen, (alert.context as ContextWrapper).baseContext)
        assertEquals(onScreen.getString(R.string.ply_redemption_invalid_title), shadowOf(alert).title.toString())
    }
}
