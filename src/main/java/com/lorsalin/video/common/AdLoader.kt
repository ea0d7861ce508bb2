/*
 * Keeps a placement id for the ad SDK's native load; load only builds the wrapper, the request
 * starts when show is called, and context is not used.
 */
package com.lorsalin.video.common

import android.content.Context
import com.`fun`.ad.sdk.FunAdSdk
import com.`fun`.ad.sdk.FunNativeAd2

/** Loads the native ad of [sid]; [show] hands it to its callback once it is there. */
class AdLoader private constructor(private val sid: String) {

    fun show(context: Context, onAd: (FunNativeAd2) -> Unit) = FunAdSdk.loadNative(sid, onAd)

    companion object {
        fun load(sid: String) = AdLoader(sid)
    }
}
