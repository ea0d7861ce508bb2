/*
 * Reads and writes the app's private preferences file for feature switches, one-time flags,
 * integer counters and the session token. A non-empty token counts as logged in. Writes use apply,
 * so they reach disk in the background.
 */
package com.lorsalin.video.base

import android.content.Context
import com.lorsalin.video.App
import com.lorsalin.video.net.apiService
import com.lorsalin.video.net.awaitBody
import com.lorsalin.video.ui.viewmodel.UserManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object PrefsManager {

    /**
     * Looked up again on each access through App.instance, so it can only be used after
     * App.onCreate has set the instance.
     */
    private val prefs get() = App.instance.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun isRewardEnabled() = prefs.getBoolean("reward_enabled", true)

    fun isRecommendEnabled() = prefs.getBoolean("recommend_enabled", true)

    fun setRecommendEnabled(enabled: Boolean) = prefs.edit().putBoolean("recommend_enabled", enabled).apply()

    fun getFlag(key: String) = prefs.getBoolean(key, false)

    /**
     * Flags can only be set, never cleared; a flag that was never set reads false.
     */
    fun setFlag(key: String) = prefs.edit().putBoolean(key, true).apply()

    fun getInt(key: String) = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** The backend's session token of the logged-in user. */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    fun isLoggedIn() = !token.isNullOrEmpty()

    /** Loads the logged-in user from the backend into [UserManager.getUserInfo]. */
    fun refreshUser() {
        // A failed call still sets the user, to null, because awaitBody returns null.
        MainScope().launch { UserManager.setUser(apiService().user().awaitBody()) }
    }
}
