/*
 * Requests a reward for the task's id through awaitRewardAd. On a response, it records the amount
 * three ways in RewardReporter, posts a GotRedAndCoinEvent carrying an AppReward, and passes true
 * to the holder's callback. On null, it shows a toast and passes false.
 */
package com.lorsalin.video.dialog

import coin.CoinApi.CoinRequest
import com.lorsalin.video.R
import com.lorsalin.video.common.awaitRewardAd
import com.lorsalin.video.common.toast
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.net.RewardReporter

class RewardedVideoSimpleJob(
    private val task: AppTask,
    private val owner: BoxRewardListener,
    private val rewardTid: String,
    private val callbackHolder: BoxDialog
) {

    suspend fun run() {
        val request = CoinRequest().apply {
            taskId = task.id
        }

        // Null covers both cases: rewards are disabled, or the request failed.
        val reward = awaitRewardAd(request)
        if (reward != null) {
            RewardReporter.recordReward(reward.amount)
            RewardReporter.updateBalance(reward.amount)
            RewardReporter.addCoins(reward.amount)
            FlowBus.post(GotRedAndCoinEvent, AppReward.from(reward))
            // callback is nullable, so when it is unset the outcome reaches only RewardReporter
            // and FlowBus.
            callbackHolder.callback?.invoke(true)
        } else {
            toast(R.string.get_money_later)
            callbackHolder.callback?.invoke(false)
        }
    }
}
