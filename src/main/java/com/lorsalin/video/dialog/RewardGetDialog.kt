/*
 * Shows a reward dialog whose multiply button plays a rewarded video ad. When the ad starts, the
 * coin label is replaced by the server's maximum reward for that ad. When the reward is granted,
 * coin and red-packet rewards are requested in parallel. If either one succeeds, tasks, balance
 * and reporting are updated, the callback gets true, and a success event is posted once the host
 * is resumed. Separately, a continue button is shown and animated whenever TaskManager holds a
 * current task, and hidden otherwise.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import coin.request.CoinRequest
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.ActivityAdHelper
import com.lorsalin.video.common.AdRewardTracker
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.common.animateButton
import com.lorsalin.video.databinding.DialogGetHappyRewardBinding
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.flowbus.RewardSuccessDialogShowEvent
import com.lorsalin.video.flowbus.postEvent
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.RewardReporter
import com.lorsalin.video.net.awaitBody
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RewardGetDialog(
    context: Context,
    private val rewardCoins: Long,
    private val callback: ((Boolean) -> Unit)?
) : BaseDialog(context) {

    private val mBinding = DialogGetHappyRewardBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(mBinding.root)
        mBinding.multipleBt.setOnClickListener {
            ActivityAdHelper.showRewardVideo(context, object : AdRewardTracker() {
                override fun onStarted() {
                    lifecycleScope.launch {
                        // The ad id and ecpm come from the currently shown ad, and each is sent as
                        // an empty string when no ad is available.
                        val reward = apiService().getMaxReward(
                            "DVR0001",
                            ActivityAdHelper.currentAd()?.adId ?: "",
                            ActivityAdHelper.currentAd()?.ecpm?.toInt()?.toString() ?: ""
                        ).awaitBody()
                        // Fall back to the coins this dialog was opened with
                        val coins = reward?.coins ?: rewardCoins
                        mBinding.coinText.text = coins.toString()
                    }
                }

                override fun onRewardGranted(transId: String) {
                    lifecycleScope.launch {
                        // Both requests start at once inside the same coroutine. They are then
                        // awaited coin first, then red packet, so the total wait is roughly the
                        // slower of the two.
                        val redDeferred = async {
                            apiService().receiveReward(
                                mapOf("taskCode" to "DVR0001", "rewardType" to 3)
                            ).awaitBody()
                        }
                        val coinDeferred = async {
                            val request = CoinRequest()
                            request.taskCode = "DVR0001"
                            ActivityAdHelper.receiveCoins(request, transId, rewardCoins)
                        }
                        val coinResult = coinDeferred.await()
                        // A missing result counts as zero. If only the red packet succeeds, coins
                        // is 0 and addCoin(0) still runs.
                        val coins = coinResult?.amount ?: 0L
                        val red = redDeferred.await()
                        val redAmount = red?.redAmount ?: 0L
                        // Failure is reported only when both requests returned null. One success
                        // is enough to take the success path with the other amount at 0.
                        if (coinResult == null && red == null) {
                            callback?.invoke(false)
                            ViewUtils.toast(R.string.reward_get_failed)
                            return@launch
                        }
                        TaskManager.refreshTasks(false)
                        UserManager.addCoin(coins)
                        RewardReporter.reportCoin(coins)
                        callback?.invoke(true)
                        // Show the success dialog only once the activity is resumed
                        launch {
                            (context as LifecycleOwner).withResumed {
                                // The cast requires the dialog's context to be a LifecycleOwner
                                // such as an activity. withResumed defers posting until that owner
                                // is resumed. AppReward receives the red amount first and the
                                // coins second.
                                postEvent(RewardSuccessDialogShowEvent, AppReward(redAmount, coins), 300L)
                            }
                        }
                    }
                }
            })
        }
        // Collection lasts as long as lifecycleScope, so every change to currentTask toggles the
        // continue button, not just the first value.
        lifecycleScope.launch {
            TaskManager.currentTask.asFlow().collect { task ->
                if (task != null) {
                    mBinding.continueBtn.visibility = View.VISIBLE
                    mBinding.continueBtn.animateButton()
                } else {
                    mBinding.continueBtn.visibility = View.GONE
                }
            }
        }
    }
}
