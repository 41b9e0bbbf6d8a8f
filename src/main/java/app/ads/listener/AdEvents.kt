/*
 * Callbacks for ad load, error, click and close events.
 */
package app.ads.listener

interface AdEvents {
    fun onAdLoaded()
    fun onAdError(code: String, message: String)
    fun onAdClicked()
    fun onAdClosed()
}
