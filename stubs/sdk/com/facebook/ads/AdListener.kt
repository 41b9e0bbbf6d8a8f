// Stand-in for the ad network SDK's listener interfaces (com.facebook.ads), which no registry here
// serves: the methods the app overrides. The rewarded one takes nullable arguments, as its caller
// overrides it.
package com.facebook.ads

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface RewardedVideoAdListener {
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
    fun onRewardedVideoCompleted()
    fun onRewardedVideoClosed()
}
