/*
 * Shows an invite-code entry dialog centred on screen. The close button dismisses it. The submit
 * button logs an event and passes the trimmed text to onSubmit before dismissing, or shows a toast
 * when the text is empty. showWithReport logs a caller-given event before showing.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.databinding.LayoutInviteCodeDialogBinding
import stats.Analytics

class InviteCodeDialog(context: Context, private val onSubmit: ((String) -> Unit)?) : BaseDialog(context) {

    /**
     * Inflating and setting the content view during property initialisation runs before init, so
     * the views exist when the listeners are attached.
     */
    private val binding: LayoutInviteCodeDialogBinding = LayoutInviteCodeDialogBinding.inflate(LayoutInflater.from(context)).also {
        setContentView(it.root)
    }

    init {
        binding.close.setOnClickListener(::onCloseClick)
        binding.knowBtn.setOnClickListener(::onSubmitClick)
        window?.apply {
            // An empty ColorDrawable makes the window background transparent, so only the layout's
            // own background shows.
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSubmitClick(view: View) {
        Analytics.onEvent("bind_code_dia_sub_click")
        val text = binding.editText.text?.trim().toString()
        // Whitespace-only input such as "  " trims to "" and gets the toast instead of a submit.
        if (text != "") {
            onSubmit?.invoke(text)
            dismiss()
        } else {
            ViewUtils.toast("请填写邀请码")
        }
    }

    fun showWithReport(report: String) {
        Analytics.onEvent(report)
        super.show()
    }
}
