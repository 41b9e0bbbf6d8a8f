/*
 * Load, error, click and close callbacks plus shown and dismissed.
 */
package app.ads.listener

interface AdFullListener {
    fun onAdLoaded()
    fun onAdError(code: String, message: String)
    fun onAdClicked()
    fun onAdClosed()
    fun onAdShown()
    fun onAdDismissed()
}
