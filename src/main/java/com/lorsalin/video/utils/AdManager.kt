/*
 * Single, lazily created holder of the interstitial placement from the interstitial_sid resource.
 * show displays the ad through the ad SDK and then preloads the next one, and notifyShown reports
 * a dialog show with the app's id.
 */
package com.lorsalin.video.utils

import adreport.AdShowReporter
import appinfo.AppInfo
import com.`fun`.ad.sdk.FunAdSdk
import com.lorsalin.video.App
import com.lorsalin.video.R

/** The interstitial ad that follows the app's dialogs. */
class AdManager private constructor() {

    /**
     * Read from resources on every access.
     */
    private val sid get() = App.instance.getString(R.string.interstitial_sid)

    fun preload() = FunAdSdk.preload(sid)

    /** Shows the preloaded interstitial, if there is one, and preloads the next. */
    fun show() {
        FunAdSdk.showInterstitial(sid)
        preload()
    }

    /** Tells the ad SDK that a dialog with an ad placement was shown. */
    fun notifyShown() = AdShowReporter.getInstance().report(AppInfo.getId(App.instance), "dialog", sid, null)

    companion object {
        val instance by lazy { AdManager() }
    }
}
