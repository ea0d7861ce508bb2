/*
 * Shows the rewarded video through the ad SDK and claims its coins. It also keeps an in-memory
 * count of shows that callers record and a set of placement ids.
 */
package com.lorsalin.video.common

import android.content.Context
import coin.CoinResponse
import coin.request.CoinRequest
import com.`fun`.ad.sdk.FunAdSdk
import com.lorsalin.video.R

object ActivityAdHelper {

    /** Placement ids of the ads that were shown. */
    val placementIds = mutableSetOf<String>()

    var rewardedShows = 0
        private set

    fun recordShow() {
        rewardedShows++
    }

    fun showRewardVideo(context: Context, tracker: AdRewardTracker) {
        FunAdSdk.showRewardVideo(context, context.getString(R.string.reward_sid), tracker)
    }

    /** The rewarded ad that plays or played last. */
    fun currentAd() = FunAdSdk.current

    /** Claims [coins] for the rewarded video of [transId]. */
    suspend fun receiveCoins(request: CoinRequest, transId: String, coins: Long): CoinResponse? {
        // The transaction id and coin amount are written into the caller's request, which is then
        // passed to awaitRewardAd; its result is returned.
        request.tid = transId
        request.baseAmount = coins
        return awaitRewardAd(request)
    }
}
