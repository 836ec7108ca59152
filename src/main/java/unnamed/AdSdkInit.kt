package unnamed

import android.content.Context

/** The ad network SDK's start in the start sequence (the stand-in in stubs/ needs no set-up). */
object MobileAdsInit {
    suspend fun run(context: Context) {
        ZaldeNo.mobileAdsInitialized = true
        AppLog.debug("[start] Mobile ads initialized")
    }
}

/** The second ad SDK's start with the shared device id; it shares the ad network stand-in. */
object AppLovinInit {
    suspend fun run(deviceUuid: String, context: Context) {
        ZaldeNo.appLovinInitialized = true
        AppLog.debug("[start] AppLovin initialized for $deviceUuid")
    }
}
