/*
 * Tests SettingActivity against the Backend. A user counts as logged in once an account and a
 * session are registered, the session token is stored and the user is refreshed. The page then
 * shows the user's name and id. Logout removes only the session, while unregistering removes the
 * account. Each link row opens its page, and the recommend switch's state survives into a new
 * activity.
 */
package com.lorsalin.video.ui

import android.app.Activity
import android.widget.Switch
import android.widget.TextView
import backend.Backend
import com.lorsalin.video.AppTest
import com.lorsalin.video.R
import com.lorsalin.video.base.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingActivityTest : AppTest() {

    private val account = Backend.Account(7, "小明")

    private fun loggedIn(): SettingActivity {
        Backend.accounts["wx"] = account
        Backend.sessions["t-7"] = account
        // The stored token must equal the session key t-7 for the refresh to resolve to account 7.
        PrefsManager.token = "t-7"
        PrefsManager.refreshUser()
        return launch(SettingActivity::class.java).get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Clicks the row, then the given button in the confirmation dialog that the click opened,
     * found as the latest dialog.
     */
    private fun Activity.clickAndConfirm(id: Int, button: Int) {
        findViewById<TextView>(id).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(button).performClick()
    }

    @Test
    fun showsTheUserAndLogsOutAfterAsking() {
        val settings = loggedIn()
        idleUntil { settings.text(R.id.name) == "小明" }
        assertEquals("7", settings.text(R.id.id))
        settings.clickAndConfirm(R.id.logout, R.id.confirm)
        idleUntil { settings.text(R.id.name).isEmpty() }
        assertFalse(PrefsManager.isLoggedIn())
        // Logout empties the sessions but leaves the account under wx untouched.
        assertEquals(emptyMap<String, Any>(), Backend.sessions)
        assertEquals(account, Backend.accounts["wx"])
    }

    @Test
    fun continuingToUnregisterRemovesTheAccount() {
        val settings = loggedIn()
        // Unregistering confirms with the positive button, while logout used confirm.
        settings.clickAndConfirm(R.id.accountUnregister, R.id.positive)
        idleUntil { !PrefsManager.isLoggedIn() }
        assertNull(Backend.accounts["wx"])
    }

    @Test
    fun pagesOpenWithTheirTitles() {
        val settings = launch(SettingActivity::class.java).get()
        val pages = listOf(R.id.userAgreement, R.id.privacy, R.id.helpCenter, R.id.about).map {
            settings.findViewById<TextView>(it).performClick()
            // Rows that pass a title extra report it; the about row starts AboutActivity and
            // reports its class name.
            shadowOf(settings).nextStartedActivity.let { started -> started.getStringExtra("title") ?: started.component!!.className }
        }
        assertEquals(listOf("用户协议", "隐私政策", "帮助中心", AboutActivity::class.java.name), pages)
        val about = launch(AboutActivity::class.java).get()
        assertEquals("快看视频 v1.0", texts(about.window.decorView).single())
    }

    @Test
    fun theRecommendSwitchKeepsItsState() {
        val settings = launch(SettingActivity::class.java).get()
        // The click turns the switch off from its checked default, so a new activity must read the
        // stored unchecked state.
        settings.findViewById<Switch>(R.id.recommendSwitch).performClick()
        val again = launch(SettingActivity::class.java).get()
        assertFalse(again.findViewById<Switch>(R.id.recommendSwitch).isChecked)
    }
}
