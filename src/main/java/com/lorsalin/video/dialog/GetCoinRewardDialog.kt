/*
 * Full-screen dialog that shows a coin amount and a yuan estimate. Its "more" button stays hidden
 * until TaskManager.tasks emits a nonempty list, and a click on it hands this dialog to moreClick.
 * Close and OK both log an event and dismiss. Once the window is shown, AdManager is notified.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asFlow
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.formatYuan
import com.lorsalin.video.common.invisible
import com.lorsalin.video.common.visible
import com.lorsalin.video.databinding.DialogGetRewardBinding
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.utils.AdManager
import stats.Analytics

class GetCoinRewardDialog(
    context: Context,
    amount: Long,
    moreClick: (GetCoinRewardDialog) -> Unit
) : BaseDialog(context) {

    init {

        val binding: DialogGetRewardBinding = DialogGetRewardBinding.inflate(LayoutInflater.from(context))

        setContentView(binding.root)
        binding.close.setOnClickListener(this::onCloseClick)
        binding.okBtn.setOnClickListener(this::onAcceptClick)
        // It is hidden here and shown only by the task collector below.
        binding.moreBtn.invisible()

        binding.moreBtn.setOnClickListener {
            Analytics.onEvent("get_cash_gold_click")
            // The dialog is not dismissed here; moreClick gets the dialog and decides.
            moreClick(this)
        }

        launch {
            // asFlow emits the current LiveData value and each later change. A null or empty list
            // changes nothing, and this loop never hides the button again after a nonempty list.
            TaskManager.tasks.asFlow().collect {
                if (!it.isNullOrEmpty()) {
                    binding.moreBtn.visible()
                }
            }
        }

        binding.run {
            value.text = "+$amount"
            // Only the estimate is clamped: an amount of 30 shows "+30" but is formatted as 100,
            // while 250 is formatted as 250.
            yuan.text = "约${formatYuan(amount.coerceAtLeast(100L))}元"
        }
        window?.run {

            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // This listener fires after show() has logged its event and the window is displayed.
        setOnShowListener(this::onDialogShow)
    }

    private fun onCloseClick(view: View) {
        Analytics.onEvent("get_cash_close_click")
        dismiss()
    }

    private fun onAcceptClick(view: View) {
        Analytics.onEvent("get_cash_accept_click")
        dismiss()
    }

    private fun onDialogShow(di: DialogInterface) {
        AdManager.instance.notifyShown()
    }

    /**
     * The event is logged on every show() call, before the dialog is displayed.
     */
    override fun show() {
        Analytics.onEvent("get_cash_dialog_show")
        super.show()
    }
}
