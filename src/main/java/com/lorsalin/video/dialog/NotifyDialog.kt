/*
 * Shows a notification prompt that randomly picks one of two layouts for each instance. When
 * isCenterStyle is true, style1 sits in a bottom-anchored window that cannot be cancelled;
 * otherwise style2 appears at the top and can be dismissed by back or an outside touch. Tapping
 * the content opens an activity with the notification URI, and showing the dialog logs analytics,
 * reports a reward event and, through the show listener, shows an ad. For the top layout, onStart
 * waits for layout and adds a top inset when the window starts at screen y 0.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.lorsalin.video.App
import com.lorsalin.video.MainActivity
import com.lorsalin.video.R
import com.lorsalin.video.SplashActivity
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.NotifyUri
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.databinding.DialogNotifyBinding
import com.lorsalin.video.net.RewardReporter
import com.lorsalin.video.utils.AdManager
import stats.Analytics
import kotlin.random.Random

class NotifyDialog(context: Context) : BaseDialog(context) {
    private val binding = DialogNotifyBinding.inflate(layoutInflater)
    private val isCenterStyle = Random.nextBoolean()

    init {
        setContentView(binding.root)
        ViewUtils.setOnClick(binding.close, binding.close2) { dismiss() }
        binding.style1.visibility = if (isCenterStyle) View.VISIBLE else View.GONE
        binding.style2.visibility = if (isCenterStyle) View.GONE else View.VISIBLE

        // The click listener sits on the root, so any tap that the close buttons do not handle
        // navigates away and dismisses.
        binding.root.setOnClickListener { onNotifyClick(context, it) }

        Glide.with(context).asGif().load(R.drawable.notify_toast_anim).into(binding.anim)
        window?.let {
            if (isCenterStyle) {
                it.setLayout(context.resources.displayMetrics.widthPixels - ViewUtils.dp(32f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                // The bottom inset keeps the card off the bottom edge of the screen in this
                // layout.
                it.setBackgroundDrawable(InsetDrawable(ColorDrawable(), 0, 0, 0, ViewUtils.dp(15f).toInt()))
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.FadeDialogAnim)
                setCanceledOnTouchOutside(false)
                // With both cancel paths turned off, this layout closes only through a dismiss()
                // call, such as the close buttons or the content click.
                setCancelable(false)
            } else {
                it.setLayout(context.resources.displayMetrics.widthPixels - ViewUtils.dp(10f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setBackgroundDrawable(ColorDrawable())
                it.setGravity(Gravity.TOP)
                it.setWindowAnimations(R.style.TranslateTopDialogAnim)
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
        }
        setOnShowListener { onDialogShown(it) }
    }

    private fun onNotifyClick(context: Context, view: View) {
        Analytics.onEvent(if (isCenterStyle) "notify_dialog_click" else "notify_top_click")
        RewardReporter.report("out_notify_click")
        // MainActivity is targeted only when App.instance.mainActivity is set; otherwise
        // SplashActivity receives the intent.
        val intent = Intent(context, if (App.instance.mainActivity != null) MainActivity::class.java else SplashActivity::class.java)
        intent.data = NotifyUri.notifyUri
        context.startActivity(intent)
        dismiss()
    }

    private fun onDialogShown(dialog: DialogInterface) {
        AdManager.instance.show()
    }

    override fun onStart() {
        super.onStart()
        if (!isCenterStyle) {
            val decorView = window?.decorView
            // Posting delays the check until the decor view has been laid out, so
            // getLocationOnScreen reports where the window was actually placed.
            decorView?.post { adjustTopInset(decorView, this) }
        }
    }

    // Push the background down when the dialog is laid out at the very top of the screen
    private fun adjustTopInset(view: View, dialog: NotifyDialog) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // A y of 0 means the window begins at the top edge of the screen. The new background then
        // has a top inset in place of the plain one set in init.
        if (location[1] == 0) {
            val inset = ViewUtils.dp(30f).toInt()
            dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(), 0, inset, 0, 0))
        }
    }

    override fun show() {
        super.show()
        Analytics.onEvent(if (isCenterStyle) "notify_dialog_show" else "notify_top_show")
        RewardReporter.report("out_notify_show")
    }
}
