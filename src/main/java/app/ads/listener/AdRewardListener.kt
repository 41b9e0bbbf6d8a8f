/*
 * Load, error, click and close callbacks plus reward shown and dismissed.
 */
package app.ads.listener

interface AdRewardListener {
    fun onAdLoaded()
    fun onAdError(code: String, message: String)
    fun onAdClicked()
    fun onAdClosed()
    fun onRewardShown()
    fun onRewardDismissed()
}
