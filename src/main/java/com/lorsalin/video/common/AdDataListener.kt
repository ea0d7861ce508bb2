/*
 * Base ad callback that remembers the ad source from onAdShow and, when onAdInfo arrives,
 * registers a nonblank placement id in ActivityAdHelper.placementIds and stores the AdInfo fields
 * plus that source in params. The other callbacks do nothing, so subclasses override only what
 * they need.
 */
package com.lorsalin.video.common

import adcallback.AdListener
import adinfo.AdInfo

open class AdDataListener : AdListener() {

    /**
     * Stays null until onAdShow runs, so params built before any show carry a null "ads" entry.
     */
    private var adSource: String? = null

    var params: Map<String, Any?>? = null
        private set


    override fun onAdShow(type: String?, source: String?, unit: String?, extra: String?) {
        adSource = source
    }

    /**
     * Final, so every subclass keeps the placement registration and the params building.
     */
    final override fun onAdInfo(type: String?, info: AdInfo?) {
        info?.adp?.takeIf { it.isNotBlank() }?.let { placementId ->
            ActivityAdHelper.placementIds.add(placementId)
        }

        // A null info leaves params as it was.
        info?.run {
            params = mapOf(
                "adn" to adn,
                "adp" to adp,
                "adc" to adc,
                "adt" to adt,
                "ads" to adSource,
                "adu" to adu,
                "addl" to addl
            )
        }
    }

    override fun onAdClicked(type: String?) {}

    override fun onAdError(type: String?) {}

    override fun onAdClose(type: String?, placement: String?, source: String?, extra: String?) {}

    override fun onRewardVerify(
        type: String?,
        success: Boolean,
        source: String?,
        code: Int,
        msg: String?,
        extra: String?
    ) {
    }
}
