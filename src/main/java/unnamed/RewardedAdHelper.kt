package unnamed

import android.app.Activity
import android.graphics.Color

/**
 * A rewarded ad (ad unit: meta com.zaldeno.core.ADMOB_REWARDED_ID) from the ad network: [load]
 * reports to the listener, [show] puts it on screen, and the reward is earned once it was seen.
 */
class RewardedAdHelper(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onAdFailedToLoad()
        fun onUserEarnedReward(rewardItem: EarnedReward)
        fun onAdLoaded(rewardedAd: RewardedAdHelper)
    }

    fun load() {
        val adUnitId = ServerConfig.metaString(activity, "com.zaldeno.core.ADMOB_REWARDED_ID").orEmpty()
        AdNetwork.request(adUnitId) { error ->
            if (error != null) {
                AppLog.warning("[RewardedAdHelper] Rewarded ad failed to load: $error")
                listener.onAdFailedToLoad()
            } else {
                listener.onAdLoaded(this)
            }
        }
    }

    fun show() {
        var seen = false
        AdNetwork.showFullScreen(activity, "Rewarded ad", Color.rgb(0, 121, 107), { _, _ -> seen = true }) {
            if (seen) listener.onUserEarnedReward(EarnedReward(RewardedAdUnit.amount, RewardedAdUnit.type))
        }
    }
}
