/*
 * Entry screen that hosts the sign page full screen and shows a reward dialog each time a
 * RewardSuccessDialogShowEvent is posted on FlowBus.
 */
package com.lorsalin.video

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.dialog.CurrentCircleRewardDialog
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.RewardSuccessDialogShowEvent
import com.lorsalin.video.ui.SignFragment
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.mainActivity = this
        val signFragment = SignFragment()
        // commitNow adds the fragment at once, so onShow below runs on a page that is already
        // attached.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, signFragment).commitNow()
        signFragment.onShow()
        // The collector ends with the activity's lifecycle, and the shared flow keeps no replay,
        // so events posted while no activity is collecting are not shown later.
        lifecycleScope.launch {
            FlowBus.flow(RewardSuccessDialogShowEvent).collect {
                CurrentCircleRewardDialog(this@MainActivity, it.redAmount, it.coinAmount, true).show()
            }
        }
    }

    override fun onDestroy() {
        // Cleared only while it still points at this activity, so a newer MainActivity that has
        // already set itself keeps its entry.
        if (App.instance.mainActivity == this) App.instance.mainActivity = null
        super.onDestroy()
    }
}
