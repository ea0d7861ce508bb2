/*
 * Shows a centred login dialog that calls UserManager.login on the host activity's lifecycleScope,
 * but only once the agreement checkbox is ticked. On success it dismisses itself, notifies the
 * listener set by setOnLoginListener, may show an invite-code dialog, and refreshes the user. The
 * agreement text carries two clickable spans, and analytics events record show, click, success and
 * failure.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lorsalin.video.BuildConfig
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.databinding.DialogLoginBinding
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitResult
import com.lorsalin.video.net.toJsonBody
import com.lorsalin.video.ui.viewmodel.UserManager
import kotlinx.coroutines.launch
import stats.Analytics

class LoginDialog(context: Context) : BaseDialog(context) {

    private val binding = DialogLoginBinding.inflate(LayoutInflater.from(context))
    /**
     * Sets the checkbox's starting state: when true, the user must tick the agreement box before
     * login is allowed.
     */
    private val isOppoPromotion = TextUtils.equals("oppo", "promotion")

    private var onLoginResult: ((Boolean) -> Unit)? = null

    init {
        setContentView(binding.root)
        binding.checkbox.isChecked = !isOppoPromotion
        binding.login.setOnClickListener { onLoginClick(context, it) }

        val agreeText = context.getString(R.string.agree_tip)
        val spannable = SpannableStringBuilder(agreeText)
        val userAgreement = UserAgreementSpan(context, this)
        // The spans split the text at fixed indices: characters 0 to 5 open the user agreement,
        // index 6 stays plain, and 7 to the end open the privacy policy. For a 20-character text
        // the second span covers 7 to 19. agree_tip must be longer than 6 characters, or setSpan
        // throws.
        spannable.setSpan(userAgreement, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val privacyPolicy = PrivacyPolicySpan(context, this)
        spannable.setSpan(privacyPolicy, 7, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        binding.agreeTip.text = spannable
        // LinkMovementMethod is what routes taps to the spans; without it their onClick never
        // fires.
        binding.agreeTip.movementMethod = LinkMovementMethod.getInstance()

        window?.let {
            it.setBackgroundDrawable(ColorDrawable())
            it.setGravity(Gravity.CENTER)
            // The width is 80% of the screen, truncated to an int: a 1080-pixel-wide screen gives
            // 864.
            it.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onLoginClick(context: Context, view: View) {
        Analytics.onEvent("login_click")
        if (!binding.checkbox.isChecked) {
            ViewUtils.toast(context.getString(R.string.login_agree_first))
            return
        }

        // The context must be a FragmentActivity or this cast throws.
        UserManager.login((context as FragmentActivity).lifecycleScope) { response ->
            if (response.isSuccess) {
                Analytics.onEvent("login_success")
                dismiss()
                // Within this dialog the listener is invoked only here, with true, after
                // dismissal; a failed login never calls it.
                onLoginResult?.invoke(true)
                if (PrefsManager.isLoggedIn()) {
                    // The invite-code dialog appears only if the user is marked logged in and the
                    // build enables INVITE. The code is posted to the server, which needs the
                    // context to be a BaseActivity, and a null result counts as a bind failure.
                    if (BuildConfig.INVITE) {
                        InviteCodeDialog(context) { code ->
                            (context as BaseActivity).lifecycleScope.launch {
                                val params = mapOf("invitationCode" to code)
                                val result = awaitResult(apiService().bindInvitationCode(toJsonBody(params)))
                                ViewUtils.toast(if (result?.isSuccess() == true) R.string.bind_success else R.string.bind_fail)
                            }
                        }.showWithReport("bind_code_dia_show_b")
                    }
                }
                // This runs after every successful login, whether or not the invite dialog was
                // shown.
                PrefsManager.refreshUser()
            } else {
                Analytics.onEvent("login_fail")
                ViewUtils.toast(R.string.login_error)
            }
        }
    }

    fun setOnLoginListener(listener: ((Boolean) -> Unit)?) {
        onLoginResult = listener
    }

    override fun show() {
        super.show()
        Analytics.onEvent("login_dialog_show")
    }
}
