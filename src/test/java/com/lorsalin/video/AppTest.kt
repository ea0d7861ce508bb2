/*
 * Base class for the Robolectric tests. Before each test it starts and resets the Backend and puts
 * its URL in the app.baseUrl system property. It also sets FunAdSdk to fill, report source csj and
 * verify rewards, with the reward service up, no analytics events and no user. Subclasses open
 * activities through launch, which records each controller so tearDown can destroy it. They wait
 * for answers that arrive off the main thread with idleUntil.
 */
package com.lorsalin.video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.bumptech.glide.Glide
import com.lorsalin.video.ui.viewmodel.UserManager
import com.`fun`.ad.sdk.FunAdSdk
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import reward.RewardManager
import stats.Analytics

/** Runs each test against a fresh backend stand-in and ad SDK stand-in that fill and reward. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        System.setProperty("app.baseUrl", Backend.start())
        // Reset runs after start on every test, so each test begins from the same backend state
        // whatever an earlier test left behind.
        Backend.reset()
        FunAdSdk.fill = true
        FunAdSdk.source = "csj"
        FunAdSdk.verifySuccess = true
        RewardManager.getInstance().serviceUp = true
        Analytics.events.clear()
        UserManager.setUser(null)
    }

    private val activities = mutableListOf<ActivityController<*>>()

    /** Destroys the test's activities, so that no observer of theirs outlives it. */
    @After
    fun tearDown() {
        // runCatching keeps one controller that fails to pause or stop from preventing the others
        // from being destroyed.
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        Glide.tearDown()
    }

    /**
     * setup() takes the activity through create, start and resume to visible; the controller is
     * kept so tearDown can destroy it.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { activities += it }

    /** Runs the main looper at least once and until [done] holds; the backend answers on other threads. */
    fun idleUntil(done: () -> Boolean) {
        // A five-second budget for the whole wait; once it passes, the check throws
        // IllegalStateException with "timed out" before any further idle round.
        val end = System.currentTimeMillis() + 5000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real sleep gives background threads time to post their answers to the main
            // looper before the condition is read again.
            Thread.sleep(5)
        } while (!done())
    }

    fun startMain(): MainActivity = launch(MainActivity::class.java).get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts shown under [view]. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
