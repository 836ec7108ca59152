// Stand-in for the ad network SDK's reward item (what a watched rewarded ad grants). The reward of
// the stand-in's rewarded ad unit is `RewardedAdUnit.amount` of `RewardedAdUnit.type`, as an ad
// unit's reward is set on the network's console.
package unnamed

class EarnedReward(private val amount: Int, private val type: String) {
    fun amount(): Int = amount
    fun type(): String = type
}

object RewardedAdUnit {
    @JvmField @Volatile var amount = 1
    @JvmField @Volatile var type = "coins"
}
