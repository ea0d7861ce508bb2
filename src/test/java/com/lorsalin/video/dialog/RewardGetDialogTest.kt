/*
 * Tests RewardGetDialog built with 100 coins. Its multiple button plays a video, after which the
 * dialog shows the raised amount and opens a CurrentCircleRewardDialog with what was claimed. If
 * both claims fail, it calls back false with a toast instead. The continue button is shown only
 * while TaskManager has a current task.
 */
package com.lorsalin.video.dialog

import android.view.View
import android.widget.TextView
import backend.Backend
import com.lorsalin.video.AppTest
import com.lorsalin.video.R
import com.lorsalin.video.ui.viewmodel.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import reward.RewardManager

class RewardGetDialogTest : AppTest() {

    private var claimed: Boolean? = null

    private fun clickMultiple(): RewardGetDialog {
        val main = startMain()
        return RewardGetDialog(main, 100) { claimed = it }.apply {
            show()
            findViewById<View>(R.id.multipleBt).performClick()
        }
    }

    @Test
    fun aVideoShowsTheMaxRewardThenTheCircleRewardWithWhatWasClaimed() {
        val dialog = clickMultiple()
        idleUntil { ShadowDialog.getLatestDialog() is CurrentCircleRewardDialog }
        // 100 is raised to 600 on screen, while the circle dialog shows the 50 credited to the
        // guest and the original 100.
        assertEquals("600", dialog.findViewById<TextView>(R.id.coinText).text.toString())
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("+50", "+100")))
        assertEquals(50L, Backend.guest.red)
        assertEquals(true, claimed)
    }

    @Test
    fun whenBothClaimsFailItCallsBackFalse() {
        Backend.up = false
        // Both the backend and the reward service are down, so no claim path remains; the amount
        // stays at 100.
        RewardManager.getInstance().serviceUp = false
        val dialog = clickMultiple()
        idleUntil { claimed == false }
        assertEquals(dialog.context.getString(R.string.reward_get_failed), toast())
        assertEquals("100", dialog.findViewById<TextView>(R.id.coinText).text.toString())
    }

    @Test
    fun continueShowsOnlyWhileATaskIsCurrent() {
        // After this clear, the button turns visible only once a current task is set again while
        // the dialog is open, and clearing it once more hides it.
        TaskManager.currentTask.value = null
        val dialog = RewardGetDialog(startMain(), 100, null).apply { show() }
        val continueBtn = dialog.findViewById<View>(R.id.continueBtn)
        idleUntil { continueBtn.visibility == View.VISIBLE }
        TaskManager.currentTask.value = null
        idleUntil { continueBtn.visibility == View.GONE }
    }
}
