/*
 * Creates banner, interstitial and rewarded-video ads with the com.facebook.ads SDK and starts
 * loading them, all through static factory methods on the companion object. Each method builds the
 * SDK ad object for a placement and may register a test device. It then loads the ad with a
 * listener config, or loads it bare when no listener is passed. With a listener, each SDK callback
 * first logs an analytics event tagged with ad type, page name and ad name, then calls one method
 * of the caller's listener. The ad object is returned so the caller can keep a reference to it.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.ads.listener.AdEvents
import app.ads.listener.AdFullListener
import app.ads.listener.AdRewardListener
import app.analytics.Analytics
import app.util.Logger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

@Suppress("DEPRECATION")
class AdLoader {

    /**
     * The class holds no fields, so every call builds a fresh ad object; callers use
     * AdLoader.loadBanner and the other methods without an instance.
     */
    companion object Factory {

        /**
         * Returns the AdView at once and the ad fills in asynchronously. The view is added to
         * viewGroup before loading on both branches, so the caller must not add it again, since
         * Android refuses a child that already has a parent.
         */
        fun loadBanner(placementId: String, testDeviceId: String, context: Context, adSize: AdSize,
                       listener: AdEvents?, viewGroup: ViewGroup, pageName: String, adName: String): AdView {

            val adView = AdView(context, placementId, adSize)

            // An empty testDeviceId skips registration; AdSettings is a static SDK class, so a
            // registered device applies to later ad requests as well as this one.
            if (testDeviceId != "") AdSettings.addTestDevice(testDeviceId)

            // Analytics label for the banner size; any size other than the three listed falls back
            // to ad_small, the same label as BANNER_HEIGHT_50.
            val adType = when (adSize) {

                AdSize.BANNER_HEIGHT_50 -> "ad_small"

                AdSize.BANNER_HEIGHT_90 -> "ad_medium_small"

                AdSize.RECTANGLE_HEIGHT_250 -> "ad_medium_rectangle"

                else -> "ad_small"

            }

            // With a listener, the load uses a config carrying the callbacks; without one, the run
            // branch loads the ad with no callbacks and therefore no analytics events at all.
            listener?.let {

                val loadAdConfig = adView.buildLoadAdConfig()
                        .withAdListener(object : AdListener {

                    override fun onAdClicked(ad: Ad) {
                        Analytics.get(context).logAdEvent(adType, pageName, adName, "clicked")
                        listener.onAdClosed()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Analytics.get(context).logAdEvent(adType, pageName, adName, "loaded")
                        listener.onAdClicked()
                    }

                    // The numeric errorCode is turned into a String for both the analytics event
                    // and the listener, and the error also goes to the log.
                    override fun onError(ad: Ad, adError: AdError) {
                        Analytics.get(context).logErrorEvent(adType, pageName, adName, "error",
                                adError.errorCode.toString(), adError.errorMessage.toString())
                        Logger.logError("Banner Error", "Message: ${adError.errorMessage}, Code: ${adError.errorCode}")
                        listener.onAdError(adError.errorCode.toString(), adError.errorMessage)
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        Analytics.get(context).logAdEvent(adType, pageName, adName, "impression")
                        listener.onAdLoaded()
                    }

                }).build()

                viewGroup.addView(adView)
                adView.loadAd(loadAdConfig)

            } ?: run {
                viewGroup.addView(adView)
                adView.loadAd()
            }

            return adView
        }

        /**
         * Returns null and creates nothing when placementId is empty; showOnLoaded defaults to
         * true here, while loadRewardedVideo requires the caller to pass it.
         */
        fun loadInterstitial(placementId: String, testDeviceId: String, activity: Activity, listener: AdFullListener?,
                             pageName: String, adName: String, showOnLoaded: Boolean = true): InterstitialAd? {

            if (placementId == "") return null

            val interstitialAd = InterstitialAd(activity, placementId)

            if (testDeviceId != "") AdSettings.addTestDevice(testDeviceId)

            val adType = "ad_interstitial"

            listener?.let {

                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(object : InterstitialAdListener {

                    override fun onInterstitialDisplayed(ad: Ad) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "displayed")
                        listener.onAdShown()
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "dismissed")
                        listener.onAdDismissed()
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        Analytics.get(activity).logErrorEvent(adType, pageName, adName, "error",
                                adError.errorCode.toString(), adError.errorMessage.toString())
                        Logger.logError("Interstitial Error", "Message: ${adError.errorMessage}, Code: ${adError.errorCode}")
                        listener.onAdError(adError.errorCode.toString(), adError.errorMessage)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "loaded")
                        listener.onAdClicked()
                        // Auto-show happens only inside this callback, and it is skipped while the
                        // activity is finishing; with showOnLoaded false the caller must call show
                        // on the returned ad after it has loaded.
                        if (showOnLoaded && !activity.isFinishing) interstitialAd.show()
                    }

                    override fun onAdClicked(ad: Ad) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "clicked")
                        listener.onAdClosed()
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "impression")
                        listener.onAdLoaded()
                    }

                }).build())



            } ?: run {
                // Without a listener there is no onAdLoaded callback, so showOnLoaded has no
                // effect and the ad is never shown automatically.
                interstitialAd.loadAd()
            }

            return interstitialAd
        }

        /**
         * Same shape as loadInterstitial, but this SDK listener passes nullable Ad and AdError
         * values and adds video-closed and video-completed callbacks.
         */
        fun loadRewardedVideo(placementId: String, testDeviceId: String, activity: Activity, listener: AdRewardListener?,
                              pageName: String, adName: String, showOnLoaded: Boolean): RewardedVideoAd? {
            if (placementId == "") return null

            val rewardedAd = RewardedVideoAd(activity, placementId)

            if (testDeviceId != "") AdSettings.addTestDevice(testDeviceId)

            val adType = "ad_rewards"

            listener?.let {

                rewardedAd.loadAd(rewardedAd.buildLoadAdConfig().withAdListener(object : RewardedVideoAdListener {

                    override fun onAdClicked(ad: Ad?) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "clicked")
                        listener.onAdClosed()
                    }

                    override fun onRewardedVideoClosed() {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "closed")
                        listener.onRewardDismissed()
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "loaded")
                        listener.onAdClicked()
                        // As for interstitials, auto-show runs only from this callback, so it
                        // needs a listener, showOnLoaded true and an activity that is not
                        // finishing.
                        if (showOnLoaded && !activity.isFinishing) rewardedAd.show()
                    }

                    // Fires when the video plays through and is logged as completed, separate from
                    // the closed event logged when the user leaves the video.
                    override fun onRewardedVideoCompleted() {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "completed")
                        listener.onRewardShown()
                    }

                    // AdError may be null here. For analytics, adError?.errorCode.toString() on a
                    // null error yields the text "null", while the listener below receives empty
                    // strings for both code and message.
                    override fun onError(ad: Ad?, adError: AdError?) {
                        Analytics.get(activity).logErrorEvent(adType, pageName, adName, "error",
                                adError?.errorCode.toString(), adError?.errorMessage.toString())
                        Logger.logError("Reward Error", "Message: ${adError?.errorMessage}, Code: ${adError?.errorCode}")
                        val code = adError?.errorCode?.toString() ?: ""
                        val message = adError?.errorMessage ?: ""
                        listener.onAdError(code, message)
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        Analytics.get(activity).logAdEvent(adType, pageName, adName, "impression")
                        listener.onAdLoaded()
                    }

                }).build())



            } ?: run {
                // As in loadInterstitial, no listener means showOnLoaded is ignored and the video
                // is never shown automatically.
                rewardedAd.loadAd()
            }

            return rewardedAd
        }
    }


}
