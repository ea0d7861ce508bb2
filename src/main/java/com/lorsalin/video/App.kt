/*
 * Holds the App instance that other code reaches through App.instance, the current main activity
 * and a count of started activities. At creation it registers the connectivity listener and
 * reloads the user when a token is stored.
 */
package com.lorsalin.video

import android.app.Application
import app.connectivity.ConnectivityChangeListener
import com.lorsalin.video.base.PrefsManager

class App : Application() {

    var mainActivity: MainActivity? = null

    /** Activities of the app between onStart and onStop; none means the app is in the background. */
    var startedActivities = 0

    lateinit var connectivityListener: ConnectivityChangeListener
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate, because PrefsManager and apiService reach App.instance during the
        // calls below.
        instance = this
        connectivityListener = ConnectivityChangeListener(this).apply { register() }
        if (PrefsManager.isLoggedIn()) PrefsManager.refreshUser()
    }

    fun isBackground() = startedActivities == 0

    companion object {
        lateinit var instance: App
            private set
    }
}
