// Stand-in for the ad SDK's listener (the SDK can't be had here): the callbacks it makes while an ad plays.
package adcallback

import adinfo.AdInfo

abstract class AdListener {
    abstract fun onAdShow(type: String?, source: String?, unit: String?, extra: String?)
    abstract fun onAdInfo(type: String?, info: AdInfo?)
    abstract fun onAdClicked(type: String?)
    abstract fun onAdError(type: String?)
    abstract fun onAdClose(type: String?, placement: String?, source: String?, extra: String?)
    abstract fun onRewardVerify(type: String?, success: Boolean, source: String?, code: Int, msg: String?, extra: String?)
}
