/*
 * Shows a full-screen, non-cancelable reward dialog whose main button plays a rewarded video and
 * then claims red-bag and coin rewards together, while the secondary link claims only a smaller
 * red-bag amount without a video. Builder-style setters adjust text, round, callbacks and event
 * posting before show(). Both claim paths credit UserManager, may post GotRedAndCoinEvent on
 * FlowBus, report through resultCallback and then dismiss. A click counter in PrefsManager,
 * together with the claimed flag, links the two paths: once it passes three, the secondary link
 * runs the main flow instead. A native ad is loaded when the dialog is built and placed into
 * cardView when it arrives.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.`fun`.ad.sdk.FunNativeAd2
import com.lorsalin.video.App
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.ActivityAdHelper
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.common.AdRewardTracker
import com.lorsalin.video.common.AdLoader
import com.lorsalin.video.common.animateButton
import com.lorsalin.video.common.awaitRewardAd
import com.lorsalin.video.common.isFastClick
import com.lorsalin.video.databinding.DialogRewardBinding
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.net.RewardReporter
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitBody
import com.lorsalin.video.net.toJsonBody
import com.lorsalin.video.ui.viewmodel.UserManager
import com.lorsalin.video.utils.AdManager
import com.lorsalin.video.view.NativeAdView
import coin.request.CoinRequest
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import stats.Analytics
import java.io.IOException

/**
 * Reward dialog: the main button claims red bag and coins after a rewarded video,
 * the secondary link claims only the red bag.
 */
class RewardDialog(
    context: Context,
    private val taskCode: String,
    private val redAmount: Long,
    private val onlyRedAmount: Long,
    private val coinAmount: Long,
    private val resultCallback: ((Result<AppReward>) -> Unit)?
) : BaseDialog(context) {
    private val binding: DialogRewardBinding
    /**
     * Set only by the secondary link once its stored click count passes three. While true,
     * onMainClick skips its own analytics. A successful main claim clears it and resets the stored
     * count.
     */
    private var claimed = false
    /**
     * Sent as "round" in every reward request. Stays 0 unless setRound is called.
     */
    private var round = 0
    /**
     * Runs when the rewarded video starts, through AdRewardTracker.onStarted, not when the reward
     * is granted.
     */
    private var callback: (() -> Unit)? = null
    /**
     * Used only to build the analytics event name for the "DVT0001" main click.
     */
    private var param: Any? = null
    /**
     * When false, rewards are still credited and reported through resultCallback, but no
     * GotRedAndCoinEvent is posted.
     */
    private var notifyEvent = true

    init {
        // The defaults set here show the combined-reward layout: the coin tip and the only-red
        // link are visible. configureButtons can hide both afterwards.
        binding = DialogRewardBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.redBagValue.text = "+$redAmount"
        binding.coinValue.text = "+$coinAmount"
        binding.mainBtn.setText(R.string.text_change_reward)
        binding.coinTip.visibility = View.VISIBLE

        binding.onlyRedBag.visibility = View.VISIBLE
        binding.onlyRedBag.text = context.getString(R.string.text_only_red_bag, onlyRedAmount)
        binding.onlyRedBag.paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        val str = context.getString(R.string.text_reward_to_bank)
        val spannable = SpannableString(str)
        // Indices are character offsets into the localized string, and the end index is exclusive,
        // so this colors characters 0–1 and the next span colors 6–7. A translation shorter than
        // eight characters would make setSpan throw.
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.main)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.main)), 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        binding.coinTip.text = spannable

        binding.mainBtn.animateButton()


        binding.mainBtn.setOnClickListener { view -> onMainClick(context, view)}
        binding.close.setOnClickListener { view -> onCloseClick(view)}
        binding.onlyRedBag.setOnClickListener { view -> onOnlyRedBagClick(view)}

        // With back and outside touches disabled, the dialog closes only through the close button
        // or when a claim path ends and calls dismiss().
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.apply {
            // A ColorDrawable with no color is transparent, so only the inflated layout is visible
            // across the MATCH_PARENT window.
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        setOnShowListener { dialog -> onDialogShown(dialog) }
        // The ad request starts while the dialog is being built, before show(). cardView is filled
        // only if the loader delivers an ad.
        val sid = context.getString(R.string.native_sid)
        AdLoader.load(sid).show(context) { funNativeAd ->
            showNativeAd(context, sid, funNativeAd)
        }
    }

    /**
     * Dismisses only the native ad card, not the dialog.
     */
    private fun onCardCloseClick(view: View) {
        binding.cardView.removeAllViews()
        binding.cardView.visibility = View.GONE
    }

    /**
     * A null resource id hides the description line instead of leaving any earlier text visible.
     */
    fun setDescription(description: Int?): RewardDialog {
        description?.let {
            binding.desc.setText(it)
            binding.desc.visibility = View.VISIBLE
        } ?: run { binding.desc.visibility = View.GONE }
        return this
    }

    fun setTitleRes(title: Int): RewardDialog {
        binding.title.setText(title)
        return this
    }

    fun setCallback(call: (() -> Unit)?): RewardDialog {
        callback = call
        return this
    }

    /**
     * Switches to the single-reward layout. A null mainText falls back to text_only_get. showCoin
     * shows the coin tip only when it is exactly true, so null hides it like false. The only-red
     * link is always hidden here.
     */
    fun configureButtons(
        mainText: Int? = null,
        showCoin: Boolean? = false
    ): RewardDialog {
        binding.mainBtn.setText(mainText ?: R.string.text_only_get)
        binding.coinTip.setVisibility(if (showCoin == true) View.VISIBLE else View.GONE)
        binding.onlyRedBag.visibility = View.GONE
        return this
    }

    fun setRound(round: Int): RewardDialog {
        this.round = round
        return this
    }

    fun setParam(param: Any): RewardDialog {
        this.param = param
        return this
    }

    fun setNotifyEvent(notify: Boolean): RewardDialog {
        notifyEvent = notify
        return this
    }

    /**
     * Logs a show event chosen by taskCode after the base dialog is shown. "DVT0001" picks its
     * event by whether the app is in the background, and any unlisted code falls into the generic
     * event.
     */
    override fun show() {
        super.show()
        when (taskCode) {
            "DVR0001" -> Analytics.onEvent("circle_red_dialog_show")
            "VC0002" -> Analytics.onEvent("circle_red_dialog_show")
            "DVT0001" -> {
                if (App.instance.isBackground()) {
                    Analytics.onEvent("get_reward_dialog_show_out")
                } else {
                    Analytics.onEvent("po_reward_dialog_show")
                }
            }
            "DVQ0001" -> Analytics.onEvent("qa_reward_dialog_show")

            else -> Analytics.onEvent("get_reward_dialog_show")
        }
    }

    /**
     * Logs the click unless a forced call from onOnlyRedBagClick set claimed, then plays a
     * rewarded video. The tracker callbacks below decide the result. A repeated fast click on the
     * button returns before any of this.
     */
    private fun onMainClick(context: Context, view: View) {
        if (view.isFastClick()) return

        if (!claimed) {
            when (taskCode) {
                "DVR0001" -> {
                    Analytics.onEvent("circle_red_dialog_click_all")
                }
                "VC0002" -> {
                    Analytics.onEvent("circle_red_dialog_click_all")
                }
                "DVT0001" -> {
                    if (App.instance.isBackground()) {
                        Analytics.onEvent("get_reward_dialog_click_out")
                    } else {
                        Analytics.onEvent("po_reward_now_click_$param")
                    }
                }
                "DVQ0001" -> {
                    Analytics.onEvent("qa_reward_dialog_click_all")
                }
                else -> {
                    Analytics.onEvent("get_reward_dialog_all")
                }
            }
        }

        // When the dialog's context is not a FragmentActivity, no video is shown and no callback
        // or dismiss happens.
        if (context is FragmentActivity) {
            ActivityAdHelper.showRewardVideo(context, object : AdRewardTracker() {
                override fun onStarted() {
                    super.onStarted()
                    callback?.invoke()
                }

                // A missing or failed ad ends the dialog with a "no_ad" failure and a toast.
                override fun onAdError(type: String?) {
                    super.onAdError(type)
                    resultCallback?.invoke(Result.failure(IOException("no_ad")))
                    dismiss()
                    ViewUtils.toast(R.string.reward_no_ad)
                }

                // Two requests run in parallel inside scope. The red-bag reward always runs, and
                // the coin reward runs only for a rewarded view. The dialog is dismissed right
                // after the coroutine is launched, without waiting for either request.
                override fun onRewardGranted(rewardTid: String) {
                    super.onRewardGranted(rewardTid)
                    scope.launch {
                        val rewardDeferred = async {
                            apiService().reward(
                                toJsonBody(mapOf(
                                    "taskCode" to taskCode,
                                    "rewardType" to 3,
                                    "adid" to tid,
                                    "baseAmount" to redAmount,
                                    "tid" to rewardTid,
                                    "round" to round
                                ))). awaitBody()
                        }
                        // Coins are only requested when the video counted as rewarded
                        val coinDeferred = if (isRewarded) async {
                            val request = CoinRequest()
                            request.taskCode = taskCode
                            request.adid = tid
                            request.tid = rewardTid
                            request.startTime = startTime
                            request.showTime = showTime
                            // Derived duration, e.g. startTime 1000 and showTime 16000 give 15000.
                            request.duration = showTime - startTime
                            request.rewardType = 4
                            request.baseAmount = redAmount
                            // The qualifier picks the dialog's round field, not any member named
                            // round on the tracker.
                            request.round = this@RewardDialog.round
                            request.params = params
                            awaitRewardAd(request)
                        } else null
                        // A skipped coin request leaves coinResponse null and coinValue 0.
                        val coinResponse = coinDeferred?.await()
                        val coinValue = coinResponse?.amount ?: 0L
                        val rewardResponse = rewardDeferred.await()
                        val redValue = rewardResponse?.redAmount ?: 0L
                        // Failure is reported only when both responses are null. For example, a
                        // null coin response and a red reward of 50 still succeed with
                        // AppReward(50, 0).
                        if (coinResponse == null && rewardResponse == null) {
                            resultCallback?.invoke(Result.failure(IOException("no_reward")))
                            ViewUtils.toast(R.string.reward_failed)
                        } else {
                            // The three reporter calls and addCoin run even when coinValue is 0.
                            RewardReporter.reportCoinStart(coinValue)
                            RewardReporter.reportCoinEnd(coinValue)
                            RewardReporter.reportCoin(coinValue)
                            UserManager.addRed(redValue)
                            UserManager.addCoin(coinValue)
                            if (notifyEvent) {
                                FlowBus.post(GotRedAndCoinEvent, AppReward(redValue, coinValue))
                            }
                            // A forced claim resets the persisted counter, so the next three
                            // only-red clicks claim only the red bag again.
                            if (claimed) {
                                claimed = false
                                PrefsManager.putInt("action_only_red_click_count", 0)
                            }
                            when (taskCode) {
                                "VC0002" -> Analytics.onEvent("circle_red_all_get_success")
                                "DVR0001" -> Analytics.onEvent("circle_red_all_get_success")
                                "DVQ0001" -> Analytics.onEvent("qa_reward_receive_succ")
                            }
                            // The caller receives the same amounts that were credited to
                            // UserManager.
                            resultCallback?.invoke(
                                Result.success(
                                    AppReward(
                                        redValue,
                                        coinValue
                                    )
                                )
                            )

                        }
                    }
                    dismiss()
                }
            })
        }
    }

    /**
     * Only "DVT0001" logs a close event. Every task code reports a "close" failure before
     * dismissing.
     */
    private fun onCloseClick(view: View) {
        if (taskCode == "DVT0001") {
            if (App.instance.isBackground()) {
                Analytics.onEvent("get_reward_dialog_close_out")
            } else {
                Analytics.onEvent("po_reward_close_click")
            }
        }
        resultCallback?.invoke(Result.failure(IOException("close")))
        dismiss()
    }

    /**
     * Claims only onlyRedAmount, with no video. The count persists across dialogs through
     * PrefsManager.
     */
    private fun onOnlyRedBagClick(view: View) {
        if (view.isFastClick()) return

        when (taskCode) {
            "DVR0001" -> Analytics.onEvent("circle_red_dialog_click_only")
            "VC0002" -> Analytics.onEvent("circle_red_dialog_click_only")
            "DVQ0001" -> Analytics.onEvent("qa_reward_dialog_click_only")
            else -> Analytics.onEvent("get_reward_dialog_only")
        }

        // Stored 0 gives count 1 and a plain claim. Stored 3 gives count 4, which exceeds three
        // and forces the full flow.
        val count = PrefsManager.getInt("action_only_red_click_count")+1
        PrefsManager.putInt("action_only_red_click_count", count)
        // After more than three "only red bag" clicks the full reward flow is forced
        if (count > 3) {
            // Set before performClick so that onMainClick sees it and skips its own analytics
            // event. performClick runs mainBtn's listener directly, passing through its own
            // isFastClick check.
            claimed = true
            binding.mainBtn.performClick()
        } else {
            // Disabled for the duration of the request, so the link cannot send a second claim
            // while the first is still pending.
            binding.onlyRedBag.isEnabled = false

            scope.launch {
                val response =
                    apiService().reward(toJsonBody(mapOf("taskCode" to taskCode, "rewardType" to 3, "amount" to onlyRedAmount, "round" to round)))
                        .awaitBody()
                // The response is passed on whole, as the FlowBus payload and as the success
                // value.
                if (response != null) {
                    UserManager.addRed(response.redAmount)
                    if (notifyEvent) {
                        FlowBus.post(GotRedAndCoinEvent, response)
                    }
                    resultCallback?.invoke(Result.success(response))
                }else{
                    resultCallback?.invoke(Result.failure(IOException()))
                    ViewUtils.toast(R.string.reward_failed)
                }
                // Runs after both success and failure, so the dialog closes once the request
                // completes.
                dismiss()
            }
        }
    }

    /**
     * Preloads ads through AdManager each time the dialog becomes visible.
     */
    private fun onDialogShown(di: DialogInterface) {
        AdManager.instance.preload()
    }

    /**
     * Called from the AdLoader callback set up in init. The ad view's own close button is wired
     * before the view is bound and added.
     */
    private fun showNativeAd(context: Context, sid: String, ad: FunNativeAd2) {
        binding.cardView.visibility = View.VISIBLE
        val adView = NativeAdView(context)
        val close = adView.findViewById<View>(R.id.ad_close)
        close.setOnClickListener { view -> onCardCloseClick(view) }
        // Clears any earlier ad view, so at most one ad is held in the card at a time.
        binding.cardView.removeAllViews()
        binding.cardView.addView(adView.bind(ad, sid,null))
    }
}
