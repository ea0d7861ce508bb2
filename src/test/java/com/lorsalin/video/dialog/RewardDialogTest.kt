/*
 * Tests RewardDialog, opened on MainActivity with DVR0001 and the amounts 50, 20 and 300, whose
 * callback stores a Result<AppReward>. The main button plays a rewarded video and claims red and
 * coins. The only-red link claims the red bag alone, except on every fourth click, when it runs
 * the full claim. Closing or failing ends in an exception whose message names the case, and the
 * dialog also carries a native ad card.
 */
package com.lorsalin.video.dialog

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import backend.Backend
import com.`fun`.ad.sdk.FunAdSdk
import com.lorsalin.video.AppTest
import com.lorsalin.video.MainActivity
import com.lorsalin.video.R
import com.lorsalin.video.base.PrefsManager
import com.lorsalin.video.common.ActivityAdHelper
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.ui.viewmodel.UserManager
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stats.Analytics

abstract class RewardDialogCase : AppTest() {
    lateinit var main: MainActivity
    /**
     * Set by the dialog's callback; null means it has not fired yet.
     */
    var result: Result<AppReward>? = null

    fun open(): RewardDialog {
        main = startMain()
        return RewardDialog(main, "DVR0001", 50, 20, 300) { result = it }.apply { show() }
    }

    fun RewardDialog.click(id: Int) = findViewById<View>(id).performClick()
}

class RewardDialogTest : RewardDialogCase() {

    @Test
    fun theMainButtonClaimsRedAndCoinsAfterAVideo() {
        val dialog = open()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("+50", "+300", "只领取20红包", "红包和奖励的金币均可提现")))
        assertTrue("circle_red_dialog_show" in Analytics.events)
        val events = mutableListOf<AppReward>()
        // Collecting starts before the click so the GotRedAndCoinEvent posted by the claim is
        // caught; the collector lives in the activity's lifecycle scope and ends when tearDown
        // destroys it.
        main.lifecycleScope.launch { FlowBus.flow(GotRedAndCoinEvent).collect { events += it } }
        // Read before the click so the assertion counts only this claim's 50 coins.
        val coins = UserManager.coins
        dialog.click(R.id.mainBtn)
        assertFalse(dialog.isShowing)
        idleUntil { result != null }
        assertEquals(AppReward(50, 50), result!!.getOrThrow())
        assertEquals(listOf(AppReward(50, 50)), events)
        assertEquals(50L, Backend.guest.red)
        assertEquals(coins + 50, UserManager.coins)
        // The reports arrive asynchronously and may land after the result.
        idleUntil { Backend.reports.containsAll(listOf("coin_start:50", "coin_end:50", "coin:50")) }
    }

    @Test
    fun theOnlyRedLinkClaimsTheRedBagAlone() {
        val dialog = open()
        dialog.click(R.id.onlyRedBag)
        idleUntil { result != null }
        assertEquals(AppReward(20, 0), result!!.getOrThrow())
        assertEquals(20L, Backend.guest.red)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theNativeAdCardShowsAndItsCloseRemovesIt() {
        val dialog = open()
        val card = dialog.findViewById<FrameLayout>(R.id.cardView)
        assertEquals(listOf("ad reward_dialog_native", "native ad", "✕"), texts(card))
        // Opening the dialog also preloads an interstitial under the interstitial_sid id.
        assertTrue(main.getString(R.string.interstitial_sid) in FunAdSdk.preloaded)
        dialog.click(R.id.ad_close)
        assertEquals(View.GONE, card.visibility)
        // The close both hides the card and removes its children.
        assertEquals(0, card.childCount)
    }
}

/** The ways RewardDialog fails, and the only-red click that is turned into the full claim. */
class RewardDialogOutcomesTest : RewardDialogCase() {

    /**
     * Failures carry their case as the exception message: no_ad, no_reward or close.
     */
    private fun failure() = result!!.exceptionOrNull()!!.message

    @Test
    fun noVideoFailsWithNoAd() {
        // With no fill the failure is delivered during the click itself, so result is read without
        // waiting.
        FunAdSdk.fill = false
        open().click(R.id.mainBtn)
        assertEquals("no_ad", failure())
        assertEquals(main.getString(R.string.reward_no_ad), toast())
    }

    @Test
    fun bothClaimsFailingFailsWithNoReward() {
        // Verification fails and the backend is down, so neither claim path can succeed.
        FunAdSdk.verifySuccess = false
        Backend.up = false
        open().click(R.id.mainBtn)
        idleUntil { result != null }
        assertEquals("no_reward", failure())
        assertEquals(main.getString(R.string.reward_failed), toast())
    }

    @Test
    fun closingFailsWithClose() {
        val dialog = open()
        dialog.click(R.id.close)
        assertEquals("close", failure())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theFourthOnlyRedClickRunsTheFullClaimAndResetsTheCount() {
        // Three only-red clicks already stored, so this fourth one plays a video, gets the full
        // AppReward(50, 50) and resets the count to 0.
        PrefsManager.putInt("action_only_red_click_count", 3)
        val shows = ActivityAdHelper.rewardedShows
        open().click(R.id.onlyRedBag)
        idleUntil { result != null }
        assertEquals(shows + 1, ActivityAdHelper.rewardedShows)
        assertEquals(AppReward(50, 50), result!!.getOrThrow())
        assertEquals(0, PrefsManager.getInt("action_only_red_click_count"))
    }
}
