/*
 * Drives three dialogs on a launched activity and checks what they show, what their buttons do and
 * which analytics events they log. GetCoinRewardDialog shows its extra button only when
 * TaskManager has tasks. CurrentCircleRewardDialog shows coins as money and can count down.
 * NotifyDialog varies between two styles from one show to the next, and each style opens the app
 * with the notify URI.
 */
package com.lorsalin.video.dialog

import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import adreport.AdShowReporter
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.`fun`.ad.sdk.FunAdSdk
import com.lorsalin.video.AppTest
import com.lorsalin.video.MainActivity
import com.lorsalin.video.R
import com.lorsalin.video.SplashActivity
import com.lorsalin.video.common.NotifyUri
import com.lorsalin.video.common.ViewUtils
import com.lorsalin.video.ui.SettingActivity
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.utils.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stats.Analytics

class GetCoinRewardDialogTest : AppTest() {

    @Test
    fun showsTheCoinsAndOffersMoreOnceThereAreTasks() {
        // Nulled first, so the wait that follows can only end on a list freshly loaded by the sign
        // page.
        TaskManager.tasks.value = null
        val main = startMain()
        // The sign page's own refresh must land before the tasks are emptied.
        idleUntil { !TaskManager.tasks.value.isNullOrEmpty() }
        TaskManager.tasks.value = emptyList()
        var more: GetCoinRewardDialog? = null
        // The callback receives the dialog itself when the more button is tapped, which assertSame
        // checks below.
        val dialog = GetCoinRewardDialog(main, 20) { more = it }.apply { show() }
        assertEquals(listOf("✕", "+20", "约0.01元", "开心收下", "赚更多金币"), texts(dialog.window!!.decorView))
        // The dialog's ad report arrives asynchronously; the wait is for the latest report whose
        // second entry is dialog, so it cannot land during later checks.
        idleUntil { AdShowReporter.getInstance().reports.lastOrNull()?.get(1) == "dialog" }
        val moreBtn = dialog.findViewById<View>(R.id.moreBtn)
        assertEquals(View.INVISIBLE, moreBtn.visibility)
        // Refilling the tasks while the dialog is open must turn the more button visible, so the
        // dialog follows the task list live rather than only at show.
        TaskManager.refreshTasks(false)
        idleUntil { moreBtn.visibility == View.VISIBLE }
        moreBtn.performClick()
        assertSame(dialog, more)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertFalse(dialog.isShowing)
        // The last three events must come in this order: the dialog shown, the more button, then
        // the accept button.
        assertEquals(listOf("get_cash_dialog_show", "get_cash_gold_click", "get_cash_accept_click"), Analytics.events.takeLast(3))
    }
}

class CurrentCircleRewardDialogTest : AppTest() {

    @Test
    fun showsTheRewardAndTheTimeLeftInTheCircle() {
        val main = startMain()
        // 30 and 25000 with the countdown on. 25000 shows as ≈¥2.50, a rate of 10000 per ¥1; at
        // that rate 50 below would be ¥0.005, yet it shows as ≈¥0.01.
        val dialog = CurrentCircleRewardDialog(main, 30, 25000, true).apply { show() }
        // The countdown text is written after show, so the test waits until it reads as two
        // digits, a colon and two digits.
        idleUntil { dialog.findViewById<android.widget.TextView>(R.id.countDown).text.matches(Regex("\\d\\d:\\d\\d")) }
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("+30", "+25000", "≈¥2.50")))
        dialog.findViewById<View>(R.id.bothBtn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("po_get_done_dia_click", Analytics.events.last())

        // Never shown: its views are read straight after construction, and false hides the
        // countdown.
        val small = CurrentCircleRewardDialog(main, 30, 50, false)
        assertEquals("≈¥0.01", small.findViewById<android.widget.TextView>(R.id.moreTag).text.toString())
        assertEquals(View.GONE, small.findViewById<View>(R.id.countDown).visibility)
    }
}

class NotifyDialogTest : AppTest() {

    /**
     * Taps the parent of style1, which both styles' layouts must provide as the clickable area, so
     * the helper works whichever style was chosen.
     */
    private fun NotifyDialog.tap() = (findViewById<View>(R.id.style1).parent as View).performClick()

    @Test
    fun eitherStyleOpensTheAppWithTheNotifyUri() {
        // From SettingActivity the tap starts SplashActivity, whereas from MainActivity it starts
        // MainActivity with the notify URI.
        val settings = launch(SettingActivity::class.java).get()
        NotifyDialog(settings).apply { show() }.tap()
        assertEquals(SplashActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)

        val main = startMain()
        // Preloading lets a tap show an interstitial, which the interstitialsShown comparison
        // checks after the loop.
        AdManager.instance.preload()
        val interstitials = FunAdSdk.interstitialsShown
        val styles = mutableSetOf<Int>()
        // Loops until both gravities have appeared. The loop has no bound of its own; idleUntil's
        // timeout bounds only the wait within each show.
        while (styles.size < 2) {
            val dialog = NotifyDialog(main).apply { show() }
            // Waits until Glide has set a decoded GIF into the anim view before the window
            // attributes are read.
            idleUntil { dialog.findViewById<ImageView>(R.id.anim).drawable is GifDrawable }
            val gravity = dialog.window!!.attributes.gravity
            styles += gravity
            val animation = if (gravity == Gravity.TOP) R.style.TranslateTopDialogAnim else R.style.FadeDialogAnim
            assertEquals(animation, dialog.window!!.attributes.windowAnimations)
            // Only the top style wraps the window background in an InsetDrawable, with a top inset
            // of 30 dp.
            if (gravity == Gravity.TOP) {
                val inset = Rect().also { (dialog.window!!.decorView.background as InsetDrawable).getPadding(it) }
                assertEquals(ViewUtils.dp(30f).toInt(), inset.top)
            }
            dialog.tap()
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(MainActivity::class.java.name, opened.component?.className)
            assertEquals(NotifyUri.notifyUri, opened.data)
            assertFalse(dialog.isShowing)
        }
        assertEquals(setOf(Gravity.TOP, Gravity.BOTTOM), styles)
        assertTrue(FunAdSdk.interstitialsShown > interstitials)
        assertTrue(Analytics.events.containsAll(listOf("notify_dialog_click", "notify_top_click")))

        // One close button per style; clicking both covers whichever belongs to the chosen style,
        // and neither may start an activity.
        val close = NotifyDialog(main).apply { show() }
        close.findViewById<View>(R.id.close).performClick()
        close.findViewById<View>(R.id.close2).performClick()
        assertFalse(close.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
