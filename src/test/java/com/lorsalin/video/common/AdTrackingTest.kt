/*
 * Checks how ad events reach the app's trackers. AdDataListener turns an AdInfo into report params
 * and recorded placement ids. ActivityAdHelper.showRewardVideo drives an AdRewardTracker through
 * its callbacks, counts the show and reports it to several sinks. Whether a video counts as
 * rewarded depends on the source and the verification result, and receiveCoins pays only while
 * rewards are enabled and only once per transaction id. Every video fills and verifies through
 * AppTest's setup unless a test changes FunAdSdk.
 */
package com.lorsalin.video.common

import adinfo.AdInfo
import adreport.AdShowReporter
import backend.Backend
import com.`fun`.ad.sdk.FunAdSdk
import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.App
import com.lorsalin.video.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import reward.RewardManager

class AdTrackingTest : AppTest() {

    @Test
    fun adInfoRecordsThePlacementAndTheParamsOfTheShownAd() {
        val listener = AdDataListener()
        listener.onAdShow("reward", "csj", "u1", null)
        listener.onAdInfo("reward", AdInfo("csj", "p-1", "c", "t", "u", "dl"))
        assertTrue("p-1" in ActivityAdHelper.placementIds)
        // Each AdInfo field lands under its short key, and ads holds csj, the source given to both
        // calls.
        val params = mapOf("adn" to "csj", "adp" to "p-1", "adc" to "c", "adt" to "t", "ads" to "csj", "adu" to "u", "addl" to "dl")
        assertEquals(params, listener.params)
        // Null info and a blank placement id must not disturb what was recorded: the params stay
        // as before and " " never joins placementIds.
        listener.onAdInfo("reward", null)
        assertEquals(params, listener.params)
        listener.onAdInfo("reward", AdInfo("gdt", " ", null, null, null, null))
        assertFalse(" " in ActivityAdHelper.placementIds)
    }

    @Test
    fun aRewardedVideoRunsTheTrackerThroughShowVerifyAndClose() {
        val calls = mutableListOf<String>()
        // Each override logs the tracker's state at that moment, so the expected list checks both
        // the callback order and that isRewarded is already true when the grant arrives.
        val tracker = object : AdRewardTracker() {
            override fun onStarted() {
                calls += "started:$tid"
            }

            override fun onRewardGranted(tid: String) {
                calls += "granted:$tid:$isRewarded"
            }

            override fun onFinished() {
                calls += "finished"
            }
        }
        // Read before the show so the assertion below measures exactly one increment.
        val shows = ActivityAdHelper.rewardedShows
        ActivityAdHelper.showRewardVideo(startMain(), tracker)
        val ad = ActivityAdHelper.currentAd()!!
        // started logs the tracker's tid, equal to the ad id, and the grant carries trans-
        // followed by the same ad id.
        assertEquals(listOf("started:${ad.adId}", "granted:trans-${ad.adId}:true", "finished"), calls)
        assertTrue(tracker.startTime > 0 && tracker.showTime >= tracker.startTime)
        assertEquals(shows + 1, ActivityAdHelper.rewardedShows)
        assertEquals(listOf(App.instance.packageName, "csj", ad.adId, null), AdShowReporter.getInstance().reports.last())
        assertEquals("rewarded_show:0.0:CNY", FunReportSdk.b().events.last())
        // The backend report arrives off the main thread, so it is awaited rather than checked at
        // once.
        idleUntil { "reward_video_shown:null" in Backend.reports }
    }

    @Test
    fun whetherAVideoCountsAsRewarded() {
        val main = startMain()
        // Each call reconfigures FunAdSdk and runs a fresh tracker through a full show, returning
        // only its final isRewarded.
        fun rewarded(source: String, success: Boolean, code: Int = 0): Boolean {
            FunAdSdk.source = source
            FunAdSdk.verifySuccess = success
            FunAdSdk.verifyCode = code
            return AdRewardTracker().also { ActivityAdHelper.showRewardVideo(main, it) }.isRewarded
        }
        // Expected outcomes: csj needs verification success with code 0, and the nonzero 10111 is
        // refused. gdt follows the verification result alone. The remaining source counts as
        // rewarded even when verification fails.
        assertTrue(rewarded("csj", true))
        assertFalse(rewarded("csj", true, 10111))
        assertFalse(rewarded("csj", false))
        assertTrue(rewarded("baidu", false))
        assertTrue(rewarded("gdt", true))
        assertFalse(rewarded("gdt", false))
        FunAdSdk.verifyCode = 0
    }

    @Test
    fun coinsAreClaimedOncePerShownVideoAndNotWhenRewardsAreOff() = runBlocking {
        val coins = RewardManager.getInstance()
        // One shown video allows one claim. The call made while rewards are off returns null and
        // does not use it up, so the next call with rewards on pays 300.
        coins.onRewardAdShown()
        App.instance.getSharedPreferences("app", 0).edit().putBoolean("reward_enabled", false).commit()
        assertNull(ActivityAdHelper.receiveCoins(coin.request.CoinRequest(), "t-1", 300))
        App.instance.getSharedPreferences("app", 0).edit().putBoolean("reward_enabled", true).commit()
        assertEquals(300L, ActivityAdHelper.receiveCoins(coin.request.CoinRequest(), "t-1", 300)?.amount)
        // After a new shown video, reusing transaction id t-1 still returns null, so a tid already
        // paid is never paid twice.
        coins.onRewardAdShown()
        assertNull(ActivityAdHelper.receiveCoins(coin.request.CoinRequest(), "t-1", 300))
    }
}
