package io.fenteno.billing.redemption

import android.content.ContextWrapper
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import io.fenteno.FentenoTestSupport.startSdk
import io.fenteno.FentenoTestSupport.stub
import io.fenteno.FentenoTestSupport.waitFor
import io.fenteno.R
import io.fenteno.ext.Fenteno
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RedemptionTest {
    private val tag = "PLYRedemptionProgressDialog"

    /** Opens the redemption link and gives the title and message of the alert that ends it. */
    private fun redeem(activity: FragmentActivity, receiptId: String): Pair<String, String> {
        ShadowAlertDialog.reset()
        assertTrue(Fenteno.handleDeeplink(Uri.parse("zaldeno://ply/redeem/$receiptId"), activity))
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        return alert.title.toString() to alert.message.toString()
    }

    @Test
    fun redeemLink_pollsTheReceipt_acceptedAndRefusedEndInTheirAlert() {
        startSdk()
        val now = System.currentTimeMillis()
        stub.addPromoCode("WELCOME", now + 86_400_000, "ann@example.com")
        stub.addPromoCode("SPRING", now - 86_400_000, "bob@example.com")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        assertEquals(activity.getString(R.string.ply_redemption_success_title), redeem(activity, "WELCOME").first)
        val (title, message) = redeem(activity, "SPRING")
        assertEquals(activity.getString(R.string.ply_redemption_expired_title), title)
        assertTrue(message, message.contains("b***@example.com"))
    }

    @Test
    fun redeemLink_fromAScreenThatFinishesAtOnce_endsOnTheActivityOnScreen() {
        startSdk()
        val onScreen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val deepLinkScreen = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        ShadowAlertDialog.reset()
        assertTrue(Fenteno.handleDeeplink(Uri.parse("zaldeno://ply/redeem/NOPE"), deepLinkScreen))
        deepLinkScreen.finish()

        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(onScreen, (alert.context as ContextWrapper).baseContext)
        assertEquals(onScreen.getString(R.string.ply_redemption_invalid_title), shadowOf(alert).title.toString())
    }
}
