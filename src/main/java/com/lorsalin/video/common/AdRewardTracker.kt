/*
 * Tracks one rewarded ad. onAdShow reports the show, stamps startTime and tid, records the show
 * with ActivityAdHelper and RewardManager, then calls onStarted. onRewardVerify stamps showTime,
 * logs a revenue event, decides isRewarded, notifies TaskManager and calls onRewardGranted.
 * onAdClose calls onFinished. These three callbacks are final, so subclasses react only through
 * the three open hooks.
 */
package com.lorsalin.video.common

import adreport.AdShowReporter
import appinfo.AppInfo
import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.App
import com.lorsalin.video.ui.viewmodel.TaskManager
import reward.RewardManager

open class AdRewardTracker : AdDataListener() {

    /**
     * Epoch milliseconds, 0 until onAdShow; showTime works the same way from onRewardVerify.
     */
    var startTime: Long = 0
        private set

    var showTime: Long = 0
        private set

    var isRewarded: Boolean = false
        private set

    var tid: String = ""
        private set

    final override fun onAdClose(type: String?, placement: String?, source: String?, extra: String?) {
        super.onAdClose(type, placement, source, extra)
        onFinished()
    }

    final override fun onAdShow(type: String?, source: String?, id: String?, extra: String?) {
        // The super call stores source, which onAdInfo later writes into params as "ads".
        super.onAdShow(type, source, id, extra)
        AdShowReporter.getInstance().report(AppInfo.getId(App.instance), source, id, extra)
        startTime = System.currentTimeMillis()
        // A null id becomes "", so tid is never null.
        tid = id ?: ""
        ActivityAdHelper.recordShow()
        RewardManager.getInstance().onRewardAdShown()
        onStarted()
    }

    final override fun onRewardVerify(
        type: String?,
        success: Boolean,
        source: String?,
        code: Int,
        msg: String?,
        extra: String?
    ) {
        super.onRewardVerify(type, success, source, code, msg, extra)
        showTime = System.currentTimeMillis()
        FunReportSdk.b().k("rewarded_show", 0.0, FunReportSdk.PaymentCurrency.CNY)
        // For example, source "csj" with success true but code 10111 gives false, "baidu" is
        // always true, and any other source just follows success.
        isRewarded = when (source) {
            "csj" -> success && code != 10111
            "baidu" -> true
            else -> success
        }
        TaskManager.onRewardVideoShown()
        // The hook receives the verify callback's extra, not the tid property set from the show
        // id.
        onRewardGranted(extra.orEmpty())
    }

    /** 在 [onAdShow] 之后回调 */
    open fun onStarted() {}

    /** 在 [onAdClose] 之后回调 */
    open fun onFinished() {}

    /** 在 [onRewardVerify] 之后回调，[tid] 为透传的 tid */
    open fun onRewardGranted(tid: String) {}
}
