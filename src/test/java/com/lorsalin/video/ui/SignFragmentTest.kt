/*
 * Tests the six-day sign page in MainActivity. openSignPage sets the guest's signed days with the
 * last sign yesterday, so the next day is due, refreshes TaskManager and waits for the list and
 * the progress text. Clicking the due day plays a rewarded video, after which the backend credits
 * that day's points and a reward dialog appears. The guide overlay, the rules dialog, the
 * empty-list retry and SignFragmentErrorsTest's refused clicks are checked the same way.
 */
package com.lorsalin.video.ui

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.`fun`.ad.sdk.FunAdSdk
import com.lorsalin.video.AppTest
import com.lorsalin.video.MainActivity
import com.lorsalin.video.R
import com.lorsalin.video.base.EmptyAdapter
import com.lorsalin.video.common.ActivityAdHelper
import com.lorsalin.video.ui.adapter.SignAdapter
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.view.HighlightView
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SignFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * A getter, so it always reads the list of the current main.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.recyclerView)

    private fun openSignPage(signedDays: Int = 0) {
        // With yesterday as the last sign, today is due, so day signedDays + 1 is the one to sign.
        Backend.guest.signed = signedDays
        Backend.guest.lastSign = LocalDate.now().minusDays(1)
        // TaskManager is refreshed and awaited before MainActivity starts, so the page binds the
        // chosen state from the first layout.
        TaskManager.refresh()
        idleUntil { TaskManager.getSign().value?.signed == signedDays }
        main = startMain()
        idleUntil { list.childCount == 6 && texts(main.findViewById(R.id.signProgress)) == listOf("已签到 $signedDays/6 天") }
    }

    /**
     * Days count from 1 and adapter positions from 0.
     */
    private fun clickDay(day: Int) = list.findViewHolderForAdapterPosition(day - 1)!!.itemView.performClick()

    private fun dayTexts(day: Int) = texts(list.findViewHolderForAdapterPosition(day - 1)!!.itemView)

    @Test
    fun showsEachDayWithItsPointsAndState() {
        // Two days signed: day 2 reads signed, day 3 is due and day 4 not yet; the points run
        // +100, +200, +300 and +500 for days 1 to 4, and +1000 for day 6.
        openSignPage(signedDays = 2)
        assertEquals(listOf("第2天", "+200", "已签到"), dayTexts(2))
        assertEquals(listOf("第3天", "+300", "签到"), dayTexts(3))
        assertEquals(listOf("第4天", "+500", "未签到"), dayTexts(4))
        assertEquals("2", main.findViewById<TextView>(R.id.signDay).text.toString())
    }

    @Test
    fun signingTheDueDayAfterAVideoCreditsItsPoints() {
        openSignPage()
        clickDay(1)
        // The backend's count and the row's state text both change asynchronously after the video.
        idleUntil { Backend.guest.signed == 1 && dayTexts(1).last() == "已签到" }
        // Day 1's 100 points are credited as coins.
        assertEquals(100L, Backend.guest.coins)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains("+100"))
    }

    @Test
    fun ruleButtonShowsTheSignRules() {
        openSignPage()
        main.findViewById<TextView>(R.id.rule).performClick()
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.contains(main.getString(R.string.sign_rule_title)))
        assertTrue(shown.contains(main.getString(R.string.sign_rule)))
    }

    @Test
    fun guideCoversTheWindowOnceAndItsTapSignsTheLastDay() {
        // Five signed makes day 6 due. The guide is a FrameLayout added last to the decor view
        // with a HighlightView as its first child.
        openSignPage(signedDays = 5)
        val decor = main.window.decorView as ViewGroup
        idleUntil { (decor.getChildAt(decor.childCount - 1) as? FrameLayout)?.getChildAt(0) is HighlightView }
        val guide = decor.getChildAt(decor.childCount - 1)
        guide.performClick()
        assertNull(guide.parent)
        idleUntil { Backend.guest.signed == 6 }

        // A second MainActivity must not show the guide again: once the list is bound, a second of
        // looper time lets any delayed guide appear before the check.
        val again = startMain()
        idleUntil { again.findViewById<RecyclerView>(R.id.recyclerView).childCount == 6 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val decor2 = again.window.decorView as ViewGroup
        assertTrue((0 until decor2.childCount).none { (decor2.getChildAt(it) as? FrameLayout)?.getChildAt(0) is HighlightView })
    }

    @Test
    fun withoutDataTheListOffersARetry() {
        // With the backend down, the list falls back to EmptyAdapter and the progress text stays
        // at 0 of 6.
        Backend.up = false
        main = startMain()
        idleUntil { list.adapter is EmptyAdapter }
        assertEquals("已签到 0/6 天", main.findViewById<TextView>(R.id.signProgress).text.toString())
        Backend.up = true
        // The single row is the retry view; clicking it once the backend is up loads the six days.
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        idleUntil { list.adapter is SignAdapter && list.adapter!!.itemCount == 6 }
    }
}

/** The sign errors that SignFragment checks; none of them signs a day. */
class SignFragmentErrorsTest : AppTest() {

    private lateinit var main: MainActivity

    private fun clickDay(day: Int, beforeClick: () -> Unit = {}) {
        main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until day 1 shows as due before beforeClick may change the backend.
        idleUntil { list.childCount == 6 && texts(list.getChildAt(0)).last() == "签到" }
        beforeClick()
        list.findViewHolderForAdapterPosition(day - 1)!!.itemView.performClick()
    }

    @Test
    fun aDayThatIsNotDueShowsTheTipAndPlaysNothing() {
        val shows = ActivityAdHelper.rewardedShows
        // Day 2 is not due while day 1 is unsigned, so only the tip toast appears and no video
        // plays.
        clickDay(2)
        assertEquals(main.getString(R.string.sign_tips), toast())
        assertEquals(shows, ActivityAdHelper.rewardedShows)
    }

    @Test
    fun aVideoWithoutRewardFailsTheRequest() {
        // The video plays but fails verification, so no day is signed.
        FunAdSdk.verifySuccess = false
        clickDay(1)
        assertEquals(main.getString(R.string.req_failed_review), toast())
        assertEquals(0, Backend.guest.signed)
    }

    @Test
    fun aDaySignedMeanwhileFailsTheRequest() {
        // Marking today as signed after the page has loaded makes the backend refuse the sign
        // after the video.
        clickDay(1) { Backend.guest.lastSign = LocalDate.now() }
        idleUntil { toast() == main.getString(R.string.req_failed_review) }
    }

    @Test
    fun aVideoThatFailsToLoadSaysSo() {
        // Without fill the video never loads, and the toast is already there when the click
        // returns.
        FunAdSdk.fill = false
        clickDay(1)
        assertEquals(main.getString(R.string.video_load_failed_review), toast())
    }
}
