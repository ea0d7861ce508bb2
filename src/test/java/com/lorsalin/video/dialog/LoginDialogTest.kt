/*
 * Exercises WeChat login end to end. LoginDialog's button, with the agreement box checked, starts
 * the request. The test then launches WXEntryActivity with an intent carrying a SendAuth reply,
 * and that reply leads to a backend login, a loaded user and an InviteCodeDialog. The checks are
 * the login listener's result, PrefsManager's login flag, the Backend account created for the auth
 * code, and toasts. LoginErrorsTest covers the refusals: no agreement, denied auth, a blank
 * invitation code and an unknown one.
 */
package com.lorsalin.video.dialog

import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.lorsalin.video.AppTest
import com.lorsalin.video.MainActivity
import com.lorsalin.video.R
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.ui.WebViewActivity
import com.lorsalin.video.ui.viewmodel.UserManager
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenronix.video.kxsss.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** WeChat's app can't be had: these tests play its part, answering a login as it does, to WXEntryActivity. */
class LoginDialogTest : AppTest() {

    /**
     * Assigned in clickLogin, or directly in a test, before any use; reading them earlier throws.
     */
    private lateinit var main: MainActivity
    private lateinit var dialog: LoginDialog
    /**
     * Null until the login listener fires; tests wait for it to become true.
     */
    private var result: Boolean? = null

    private fun clickLogin(agreed: Boolean = true) {
        main = startMain()
        // The listener is attached before show and the click, so no result can be missed.
        dialog = LoginDialog(main).apply { setOnLoginListener { result = it } }
        dialog.show()
        // Set directly rather than clicked, so the state is exact whatever the box's default.
        dialog.findViewById<CheckBox>(R.id.checkbox).isChecked = agreed
        dialog.findViewById<TextView>(R.id.login).performClick()
    }

    private fun weChatIntent(errCode: Int, code: String?): Intent {
        val extras = Bundle()
        // The response's errCode and code are written into the bundle through toBundle, the form
        // in which the reply is carried.
        SendAuth.Resp().apply {
            this.errCode = errCode
            this.code = code
        }.toBundle(extras)
        // Beside the response go the message envelope extras: token key, content, SDK version,
        // sending package, the command type for SendAuth, and under _mmessage_checksum the result
        // of b.a on that same content, version and package.
        return Intent().putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "weixin://sendresp")
            .putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", b.a("weixin://sendresp", 1, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
    }

    private fun weChatAnswers(errCode: Int = BaseResp.ErrCode.ERR_OK, code: String? = "wx-code") {
        val entry = launch(WXEntryActivity::class.java, weChatIntent(errCode, code)).get()
        // The assertion fails unless WXEntryActivity handled the reply and finished itself.
        assertTrue(entry.isFinishing)
    }

    private fun inviteDialogSubmits(code: String): InviteCodeDialog {
        // Relies on the invitation dialog being the latest dialog shown, which holds only after
        // the login completed.
        val invite = ShadowDialog.getLatestDialog() as InviteCodeDialog
        invite.findViewById<EditText>(R.id.editText).setText(code)
        invite.findViewById<TextView>(R.id.knowBtn).performClick()
        return invite
    }

    @Test
    fun weChatLoginLogsInLoadsTheUserAndAsksForAnInvitationCode() {
        clickLogin()
        weChatAnswers()
        idleUntil { result == true }
        assertFalse(dialog.isShowing)
        assertTrue(PrefsManager.isLoggedIn())
        // The expected name comes from the account the Backend made for code wx-code, so this also
        // proves the user was fetched after login.
        idleUntil { UserManager.getUserInfo().value?.getName() == Backend.accounts["wx-code"]!!.name }
        assertTrue(ShadowDialog.getLatestDialog() is InviteCodeDialog)
    }

    @Test
    fun anInvitationCodeIsBoundOnTheBackend() {
        // Account 42 is registered under another code, so submitting 42 binds to an existing user,
        // whereas 999 in LoginErrorsTest matches none.
        val inviter = Backend.Account(42, "inviter").also { Backend.accounts["other"] = it }
        clickLogin()
        weChatAnswers()
        idleUntil { result == true }
        assertFalse(inviteDialogSubmits("42").isShowing)
        idleUntil { toast() == main.getString(R.string.bind_success) }
        assertEquals(inviter.id, Backend.accounts["wx-code"]!!.invitedBy)
    }

    @Test
    fun aNewIntentReachesWeChatsHandlerToo() {
        clickLogin()
        // Started with an empty intent the activity stays open; the reply then comes through
        // newIntent, the route used when the activity is already running.
        val entry = launch(WXEntryActivity::class.java, Intent())
        assertFalse(entry.get().isFinishing)
        entry.newIntent(weChatIntent(BaseResp.ErrCode.ERR_OK, "wx-code"))
        assertTrue(entry.get().isFinishing)
        idleUntil { result == true }
    }

    @Test
    fun theAgreementLinksOpenTheirPages() {
        main = startMain()
        val tip = LoginDialog(main).apply { show() }.findViewById<TextView>(R.id.agreeTip)
        // Every ClickableSpan in the agreement tip is clicked in turn; each must start
        // WebViewActivity, and their titles together must be the two agreement pages in any order.
        val spans = (tip.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val titles = spans.map {
            it.onClick(tip)
            val started = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component?.className)
            started.getStringExtra("title")
        }
        assertEquals(setOf(main.getString(R.string.user_agreement), main.getString(R.string.privacy_policy)), titles.toSet())
    }
}

/** The login errors that LoginDialog and InviteCodeDialog check. */
class LoginErrorsTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Unlike LoginDialogTest's helper, no listener is attached; these tests judge by toasts and
     * backend state alone.
     */
    private fun clickLogin(agreed: Boolean) {
        main = startMain()
        LoginDialog(main).apply {
            show()
            findViewById<CheckBox>(R.id.checkbox).isChecked = agreed
            findViewById<TextView>(R.id.login).performClick()
        }
    }

    @Test
    fun withoutAgreementNothingIsSent() {
        clickLogin(agreed = false)
        assertEquals(main.getString(R.string.login_agree_first), toast())
        // An empty accounts map shows that no login reached the backend.
        assertTrue(Backend.accounts.isEmpty())
    }

    @Test
    fun aRefusedLoginSaysSo() {
        clickLogin(agreed = true)
        // The reply goes to UserManager directly, bypassing WXEntryActivity, with the denied error
        // code.
        UserManager.onAuthResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        idleUntil { toast() == main.getString(R.string.login_error) }
        assertFalse(PrefsManager.isLoggedIn())
    }

    @Test
    fun aBlankInvitationCodeIsRefused() {
        main = startMain()
        var submitted: String? = null
        // The callback would receive the code; a blank one must leave it null and keep the dialog
        // open.
        val invite = InviteCodeDialog(main) { submitted = it }.apply { show() }
        invite.findViewById<EditText>(R.id.editText).setText("  ")
        invite.findViewById<TextView>(R.id.knowBtn).performClick()
        assertEquals("请填写邀请码", toast())
        assertTrue(invite.isShowing)
        assertEquals(null, submitted)
    }

    @Test
    fun anUnknownInvitationCodeFailsToBind() {
        clickLogin(agreed = true)
        // Only the code is set and errCode keeps its default of 0, which is ERR_OK, so login
        // succeeds and the invitation dialog appears.
        UserManager.onAuthResp(SendAuth.Resp().apply { code = "wx-code" })
        idleUntil { ShadowDialog.getLatestDialog() is InviteCodeDialog }
        val invite = ShadowDialog.getLatestDialog()
        // 999 matches no account id, so binding fails with the bind_fail toast.
        invite.findViewById<EditText>(R.id.editText).setText("999")
        invite.findViewById<TextView>(R.id.knowBtn).performClick()
        idleUntil { toast() == main.getString(R.string.bind_fail) }
    }
}
