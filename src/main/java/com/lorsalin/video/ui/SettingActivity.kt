/*
 * Shows the settings screen: onCreate wires each row's click to an analytics event plus a web
 * page, the about screen or a confirmation dialog that calls UserManager.logout. The
 * recommendation switch reads and writes PrefsManager directly. The header shows the signed-in
 * user's id, name and avatar from UserManager's observable user info, and falls back to blanks and
 * the app logo when that info is null.
 */
package com.lorsalin.video.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import com.lorsalin.video.R
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.databinding.ActivitySettingBinding
import com.lorsalin.video.dialog.CommonDialog
import com.lorsalin.video.ui.viewmodel.UserManager
import stats.Analytics

class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Launches the screen from any Context with no extras, so everything it shows is read from
         * UserManager and PrefsManager.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Looks up the generated static inflate(LayoutInflater) by reflection and calls it with a null
     * receiver. Being lazy, it runs on first access, which is setContentView in onCreate, once
     * layoutInflater is usable.
     */
    private val mBinding: ActivitySettingBinding by lazy {
        ActivitySettingBinding::class.java.getMethod(
            "inflate",
            LayoutInflater::class.java
        ).invoke(null, layoutInflater) as ActivitySettingBinding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)

        mBinding.userAgreement.setOnClickListener {
            Analytics.onEvent("setting_user_click")
            WebViewActivity.start(
                this,
                getString(R.string.user_agreement),
                "https://res.example/static/app/user_agreement.html"
            )
        }
        mBinding.privacy.setOnClickListener {
            Analytics.onEvent("setting_privacy_click")
            WebViewActivity.start(
                this,
                getString(R.string.privacy_policy),
                "https://res.example/static/app/privacy-policy.html"
            )
        }
        mBinding.about.setOnClickListener {
            AboutActivity.start(this)
        }

        mBinding.accountUnregister.setOnClickListener {
            Analytics.onEvent("setting_unre_pro_click")
            val dialog = CommonDialog(this)
            dialog.setTitle(getString(R.string.account_unregister))
            dialog.setDescription(
                getString(R.string.account_unregister_explain),
                Gravity.START,
                16f
            )
            // Only this button unregisters, by calling logout with false; the confirm button below
            // carries the decline text and gets no action of its own.
            dialog.setPositiveButton(getString(R.string.continue_unregister)) {
                UserManager.logout(false)
            }
            dialog.setConfirmButton(getString(R.string.not_unregister))
            dialog.show()
        }

        mBinding.helpCenter.setOnClickListener {
            Analytics.onEvent("setting_help_click")
            WebViewActivity.start(
                this,
                getString(R.string.help_center),
                getString(R.string.help_center_url),
                true
            )
        }

        mBinding.logout.setOnClickListener {
            Analytics.onEvent("setting_logout_click")
            val dialog = CommonDialog(this)
            dialog.setDescription(getString(R.string.logout_tip))
            dialog.setConfirmButton(getString(R.string.ok)) {
                UserManager.logout()
            }
            dialog.show()
        }

        // The stored value is applied before the listener is attached, so this first assignment is
        // not written back to PrefsManager.
        mBinding.recommendSwitch.isChecked = PrefsManager.isRecommendEnabled()
        mBinding.recommendSwitch.setOnCheckedChangeListener { _, isChecked ->
            PrefsManager.setRecommendEnabled(isChecked)
        }

        // Observed with the activity as owner, so updates stop when it is destroyed. A null user
        // clears the id and name and shows the logo, and a missing avatar URL is passed on as an
        // empty string.
        UserManager.getUserInfo().observe(this) { userInfo ->
            if (userInfo != null) {
                mBinding.id.text = userInfo.getId().toString()
                mBinding.name.text = userInfo.getName()
                ViewUtils.loadImage(mBinding.avatar, userInfo.getAvatar() ?: "")
            } else {
                mBinding.id.text = ""
                mBinding.name.text = ""
                mBinding.avatar.setImageResource(R.drawable.ic_logo)
            }
        }
    }
}
