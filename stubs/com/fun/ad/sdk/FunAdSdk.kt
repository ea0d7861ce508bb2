// Stand-in for the ad SDK and its ad networks (they can't be had here): an ad "plays" at once, making
// the calls the SDK makes on its listener, in the same order: show, info, reward verify, close.
package com.`fun`.ad.sdk

import adcallback.AdListener
import adinfo.AdInfo
import android.content.Context

object FunAdSdk {
    /** Whether the networks have an ad to give; a test may set it to false (no fill). */
    var fill = true
    /** The network that serves the next rewarded video, and what its reward verify says. */
    var source = "csj"
    var verifySuccess = true
    var verifyCode = 0

    val preloaded = mutableSetOf<String>()
    var interstitialsShown = 0
        private set
    var current: RewardedAd? = null
        private set
    private var serial = 0

    class RewardedAd(val adId: String, val ecpm: Double)

    fun preload(sid: String) {
        if (fill) preloaded.add(sid)
    }

    fun showInterstitial(sid: String): Boolean {
        if (!preloaded.remove(sid)) return false
        interstitialsShown++
        return true
    }

    fun showRewardVideo(context: Context, sid: String, listener: AdListener) {
        preloaded.remove(sid)
        if (!fill) {
            listener.onAdError("reward")
            return
        }
        val ad = RewardedAd("$sid-${++serial}", 100.0 * serial)
        current = ad
        listener.onAdShow("reward", source, ad.adId, null)
        listener.onAdInfo("reward", AdInfo(source, sid, "video", "reward", context.packageName, null))
        listener.onRewardVerify("reward", verifySuccess, source, verifyCode, null, "trans-${ad.adId}")
        listener.onAdClose("reward", sid, source, null)
    }

    fun loadNative(sid: String, callback: (FunNativeAd2) -> Unit) {
        if (fill) callback(FunNativeAd2("ad $sid", "native ad"))
    }
}
