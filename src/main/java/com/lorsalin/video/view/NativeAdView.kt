/*
 * Card that inflates the native ad layout into itself, fills in an ad's title and description,
 * makes the whole card clickable and reports the show with the app id, the placement and the ad
 * title. Every bind call reports again.
 */
package com.lorsalin.video.view

import adreport.AdShowReporter
import appinfo.AppInfo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.`fun`.ad.sdk.FunNativeAd2
import com.lorsalin.video.databinding.LayoutNativeAdBinding

/** The card of a native ad, with its close button (R.id.ad_close). */
class NativeAdView(context: Context) : FrameLayout(context) {

    private val binding = LayoutNativeAdBinding.inflate(LayoutInflater.from(context), this, true)

    /** Shows [ad] of placement [sid] and reports the show; returns this view. */
    fun bind(ad: FunNativeAd2, sid: String, onAdClick: OnClickListener?): View {
        binding.adTitle.text = ad.title
        binding.adDesc.text = ad.description
        setOnClickListener(onAdClick)
        AdShowReporter.getInstance().report(AppInfo.getId(context), "native", sid, ad.title)
        return this
    }
}
