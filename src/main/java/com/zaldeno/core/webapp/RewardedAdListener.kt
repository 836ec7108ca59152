/*
 * Relays rewarded ad callbacks: a loaded ad is shown at once, an earned reward's amount goes to
 * the web app interface, and load failures are only logged.
 */
package com.zaldeno.core.webapp

import unnamed.AppLog
import unnamed.EarnedReward
import unnamed.RewardedAdHelper

internal class RewardedAdListener(
    private val webAppInterface: WebAppInterface
) : RewardedAdHelper.Listener {
    override fun onAdFailedToLoad() {
        AppLog.info("Failed to load rewarded ad.")
    }

    override fun onUserEarnedReward(rewardItem: EarnedReward) {
        AppLog.info("User earned reward: ${rewardItem.amount()}")
        webAppInterface.onRewardEarned(rewardItem.amount())
    }

    override fun onAdLoaded(rewardedAd: RewardedAdHelper) {
        AppLog.info("Rewarded ad loaded successfully.")
        rewardedAd.show()
    }
}
