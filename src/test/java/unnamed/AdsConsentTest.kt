/*
 * Checks how ConsentManager.getAdsConsent combines Meta credentials, the is_eu and ads_consent
 * keys in RemoteConfig and the purpose consents the platform stored. It also checks that the
 * consent form stores a refusal and then calls its callback. setUp gives each test a fresh
 * RemoteConfig, so keys from one test never reach the next.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsConsentTest {
    private val app = AdsTestSupport.app()

    @Before
    fun setUp() {
        AdsTestSupport.freshRemoteConfig(app)
    }

    /**
     * Writes the purpose consents under the key the store reads, as a consent platform would;
     * commit writes at once, so the next read sees it.
     */
    @Suppress("DEPRECATION")
    private fun platformAnswer(purposes: String) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AdsConsentStore.KEY_PURPOSE_CONSENTS, purposes).commit()

    @Test
    fun getAdsConsent_followsCredentialsRequirementStoredAnswerAndPlatform() {
        RemoteConfig.putBoolean("ads_consent", true)
        // Without credentials the answer is null, even with ads_consent stored true.
        assertNull("no Meta credentials", ConsentManager.getAdsConsent(app))

        AdsTestSupport.setMetaCredentials(app)
        RemoteConfig.putBoolean("is_eu", false)
        RemoteConfig.remove("ads_consent")
        assertEquals(true, ConsentManager.getAdsConsent(app))

        RemoteConfig.putBoolean("is_eu", true)
        assertNull("not asked yet", ConsentManager.getAdsConsent(app))
        RemoteConfig.putBoolean("ads_consent", true)
        assertEquals(true, ConsentManager.getAdsConsent(app))
        platformAnswer("0000000000")
        assertEquals("the platform's no wins", false, ConsentManager.getAdsConsent(app))
    }

    @Test
    fun consentForm_storesTheAnswer_andGoesOn() {
        AdsTestSupport.setMetaCredentials(app)
        RemoteConfig.putBoolean("is_eu", true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var dismissed = false

        ConsentManager.showConsentForm(activity) { dismissed = true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(dismissed)
        assertEquals(false, RemoteConfig.getBoolean("ads_consent", true))
        assertEquals(false, ConsentManager.getAdsConsent(app))
    }
}
