/*
 * Centered dialog that shows the red bag and coin amounts just granted, together with a yuan
 * estimate. The countdown views are shown only when showTips is true. A coroutine collects
 * CountDownHelper.countDownFlow through a CountDownAwaitCollector that holds this dialog. Both
 * buttons dismiss the dialog, and bothBtn also logs a click event, just as show logs a show event.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CountDownHelper
import com.lorsalin.video.common.formatYuan
import com.lorsalin.video.databinding.LayoutCashRewardDialogBinding
import com.lorsalin.video.databinding.LayoutDialogCountDownBinding
import stats.Analytics

class CurrentCircleRewardDialog(
    context: Context,
    redBag: Long,
    coins: Long,
    showTips: Boolean
) : BaseDialog(context) {

    private val binding: LayoutCashRewardDialogBinding =
        LayoutCashRewardDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * Binds to the same root as binding, so the countdown views must exist inside the cash reward
     * layout.
     */
    private val countDownBinding = LayoutDialogCountDownBinding.bind(binding.root)

    init {

        setContentView(binding.root)

        binding.close.setOnClickListener(this::onCloseClick)
        binding.bothBtn.setOnClickListener(this::onBothClick)

        binding.redBagValue.text = "+$redBag"
        binding.coinValue.text = "+$coins"

        // Example: 50 coins gives "≈¥0.01", and 250 coins gives "≈¥" followed by formatYuan(250).
        binding.moreTag.text = "≈¥" + if (coins < 100) {
            "0.01"
        } else {
            formatYuan(coins)
        }

        arrayOf<View>(
            countDownBinding.countDown,
            countDownBinding.countDownTips,
            countDownBinding.nextTips
        ).forEach {
            // When showTips is false, isVisible sets these views to GONE, so they take no space.
            it.isVisible = showTips
        }
        // The countdown always starts from a zero time, whatever earlier state the view had.
        countDownBinding.countDown.reset()
        countDownBinding.countDown.setTime(0)

        window?.run {
            // A ColorDrawable with no color is transparent, so only the layout's own background
            // shows.
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(
                dialogWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }

        // The dialog passes itself to the collector, so each value from countDownFlow is handled
        // with this dialog.
        launch {
            CountDownHelper.countDownFlow.collect(CountDownAwaitCollector(this@CurrentCircleRewardDialog))
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onBothClick(view: View) {
        Analytics.onEvent("po_get_done_dia_click")
        dismiss()
    }

    override fun show() {
        Analytics.onEvent("po_get_done_dia_show")
        super.show()
    }
}
