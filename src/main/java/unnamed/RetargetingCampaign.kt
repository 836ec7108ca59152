package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Stores info about an active retargeting campaign.
 * Tracks campaign impressions, and triggers campaign-wide events when ads are shown.
 */
object RetargetingCampaign {
    /**
     * These three keys are written together in storeCampaign and removed together on expiry.
     */
    private const val KEY_CAMPAIGN_NAME = "retargeting_campaign_name"
    private const val KEY_CAMPAIGN_DURATION = "retargeting_campaign_duration"
    private const val KEY_CAMPAIGN_START_TIME = "retargeting_campaign_start_time"

    /**
     * Store a retargeting campaign.
     *
     * @param activity Deep link activity instance
     * @param campaignName Campaign name
     * @param durationDays Campaign duration in days
     */
    fun storeCampaign(activity: Activity, campaignName: String, durationDays: Int) {
        AppLog.debug("Storing retargeting campaign: $campaignName for $durationDays days")

        RemoteConfig.putString(KEY_CAMPAIGN_NAME, campaignName)
        // putInt and putLong take the value before the key, unlike putString.
        RemoteConfig.putInt(durationDays, KEY_CAMPAIGN_DURATION)
        // The start time is wall-clock time, so changing the device clock moves the expiry.
        RemoteConfig.putLong(System.currentTimeMillis(), KEY_CAMPAIGN_START_TIME)

        AppLog.debug("Retargeting campaign stored successfully")
    }

    /**
     * Get the active retargeting campaign name if one exists and hasn't expired.
     * Returns the campaign name if active, null otherwise.
     */
    fun getActiveCampaignName(context: Context): String? {
        val campaignName = RemoteConfig.getString(KEY_CAMPAIGN_NAME, null)
        // A zero duration counts as no campaign, just like a missing name.
        val durationDays = RemoteConfig.getInt(KEY_CAMPAIGN_DURATION, 0)
        val startTime = RemoteConfig.getLong(KEY_CAMPAIGN_START_TIME)

        // No campaign configured
        if (campaignName == null || durationDays == 0 || startTime == 0L) {
            return null
        }

        // Check if campaign has expired
        val currentTime = System.currentTimeMillis()
        // For example, 7 days is 604,800,000 ms, and the campaign ends at startTime plus that.
        val durationMillis = TimeUnit.DAYS.toMillis(durationDays.toLong())
        val campaignEndTime = startTime + durationMillis

        // The comparison is strict, so the exact end millisecond still counts as active.
        if (currentTime > campaignEndTime) {
            AppLog.debug("Retargeting campaign '$campaignName' has expired, cleaning up")
            // Expired data is deleted when read, so later calls find no campaign.
            RemoteConfig.remove(KEY_CAMPAIGN_NAME, KEY_CAMPAIGN_DURATION, KEY_CAMPAIGN_START_TIME)
            AppLog.debug("Retargeting campaign data cleared")
            return null
        }

        AppLog.debug("Active retargeting campaign found: $campaignName")
        return campaignName
    }

    /**
     * Get the campaign information for debugging/verification.
     * Returns a map with campaign name, duration, start time and whether it is active.
     */
    fun getCampaignInfo(context: Context): Map<String, Any?> {
        val campaignName = RemoteConfig.getString(KEY_CAMPAIGN_NAME, null)
        val durationDays = RemoteConfig.getInt(KEY_CAMPAIGN_DURATION, 0)
        val startTime = RemoteConfig.getLong(KEY_CAMPAIGN_START_TIME)

        return mapOf(
            "campaignName" to campaignName,
            "durationDays" to durationDays,
            "startTime" to startTime,
            "isActive" to (getActiveCampaignName(context) != null)
        )
    }

    /**
     * Track an ad impression and trigger retargeting campaign event if active.
     *
     * @param context Application context
     * @param adType Type of ad
     * @param value Ad revenue value
     * @param currencyCode Currency code
     */
    fun trackAdImpression(context: Context, adType: String, value: Double, currencyCode: String) {
        val analytics = FirebaseAnalytics.getInstance(context)

        // Consent flag: granted when consent is not required, else the stored choice if any
        val adsConsent: Boolean? = if (!AppSession.isConsentRequired(context)) {
            true
        } else if (!RemoteConfig.contains("ads_consent")) {
            null
        } else {
            // The ConsentManager value wins, and the stored boolean is only the fallback.
            ConsentManager.getAdsConsent(context) ?: RemoteConfig.getBoolean("ads_consent", false)
        }

        // Queue bas_ad_impression event, even when no retargeting campaign is active.
        AppEventQueue.logEvent(
            context,
            "bas_ad_impression",
            JSONObject()
                .put("ad_type", adType)
                .put("value", value)
                .put("currency", currencyCode)
                .put("device_uuid", AppSession.getDeviceUuid(context))
                .apply {
                    if (adsConsent != null) {
                        // Consent is sent as the string "1" or "0", not as a boolean.
                        put("ads_consent", if (adsConsent) "1" else "0")
                    }
                })
        AppLog.debug("Queued bas_ad_impression with ad_type: $adType, value: $value $currencyCode")

        MetaAttribution.logAdImpression(context, adType, value, currencyCode)

        // Track event for eligible campaign, if applicable.
        val campaignName = getActiveCampaignName(context)
        if (campaignName == null) {
            AppLog.debug("No active retargeting campaign, skipping ad impression tracking")
            return
        }
        AppLog.debug("Tracking ad impression for retargeting campaign: $campaignName")

        // Build parameters to enrich campaign context
        val params = Bundle()
        params.putString("campaign_name", campaignName)
        // The value is passed on as given, with no conversion from micros.
        params.putDouble("value", value)
        params.putString("currency", currencyCode)
        params.putString("event_source", "retargeting")

        // Send firebase event based on the campaign name directly.
        AppLog.debug("Triggering Firebase Analytics event: $campaignName with value: $value $currencyCode")
        analytics.logEvent(campaignName, params)
    }
}
