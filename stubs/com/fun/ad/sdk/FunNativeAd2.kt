// Stand-in for the ad SDK's native ad: the texts a native ad card shows.
package com.`fun`.ad.sdk

class FunNativeAd2(val title: String, val description: String)
