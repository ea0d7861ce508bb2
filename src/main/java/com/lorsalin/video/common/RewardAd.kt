/*
 * Turns RewardManager's callback-based reward request into a suspend call. It resumes with the
 * CoinResponse on success and with null on error. If PrefsManager reports rewards disabled, it
 * resumes with null at once and makes no request. onMessage events do not resume.
 */
package com.lorsalin.video.common

import coin.request.CoinRequest
import coin.CoinResponse
import coincallback.CoinCallback
import coinerror.CoinError
import com.lorsalin.video.base.PrefsManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import reward.RewardManager

suspend fun awaitRewardAd(request: CoinRequest): CoinResponse? = suspendCancellableCoroutine { cont ->
    if (!PrefsManager.isRewardEnabled()) {
        cont.resume(null)
        // Returning here keeps the request from being sent after the continuation has already
        // resumed.
        return@suspendCancellableCoroutine
    }

    RewardManager.getInstance().requestReward(request, object : CoinCallback<CoinResponse> {

        override fun onError(error: CoinError?) {
            cont.resume(null)
        }

        override fun onSuccess(reward: CoinResponse) {
            cont.resume(reward)
        }

        override fun onMessage(message: String?) {
            // ignore
        }
    })
}
