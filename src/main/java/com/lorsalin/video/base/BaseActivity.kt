/*
 * Base of the app's activities: counting up in onStart and down in onStop keeps
 * App.startedActivities, and so App.isBackground, in step.
 */
package com.lorsalin.video.base

import androidx.fragment.app.FragmentActivity
import com.lorsalin.video.App

open class BaseActivity : FragmentActivity() {

    override fun onStart() {
        super.onStart()
        App.instance.startedActivities++
    }

    override fun onStop() {
        super.onStop()
        App.instance.startedActivities--
    }
}
