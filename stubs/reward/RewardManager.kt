// Stand-in for the coin-reward SDK (its service can't be had): it grants a claim's base amount once
// per shown rewarded ad and transaction id, and refuses the rest.
package reward

import coin.CoinResponse
import coin.request.CoinRequest
import coincallback.CoinCallback
import coinerror.CoinError

class RewardManager private constructor() {
    /** Whether the coin service answers; a test may set it to false. */
    var serviceUp = true
    private var unclaimedShows = 0
    private val claimedTids = mutableSetOf<String>()

    fun onRewardAdShown() {
        unclaimedShows++
    }

    fun requestReward(request: CoinRequest, callback: CoinCallback<CoinResponse>) {
        val tid = request.tid.orEmpty()
        when {
            !serviceUp -> callback.onError(CoinError(503, "service unavailable"))
            unclaimedShows == 0 -> callback.onError(CoinError(1, "no rewarded ad shown"))
            tid.isEmpty() || !claimedTids.add(tid) -> callback.onError(CoinError(2, "tid claimed"))
            else -> {
                unclaimedShows--
                callback.onSuccess(CoinResponse(request.baseAmount))
            }
        }
    }

    companion object {
        private val instance = RewardManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
