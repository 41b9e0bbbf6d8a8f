// Stand-in for the ad network SDK's InterstitialAd (com.facebook.ads), which no registry here
// serves: loads at once and, when shown, reports displayed, impression and dismissed.
package com.facebook.ads

import android.content.Context

class InterstitialAd(context: Context, private val placementId: String) : Ad {
    private val callbacks = AdCallbacks()
    private var listener: InterstitialAdListener? = null
    private var loaded = false
    private var destroyed = false

    fun buildLoadAdConfig() = AdLoadConfig.Builder<InterstitialAdListener>()

    fun loadAd() = loadAd(AdLoadConfig(null))

    fun loadAd(config: AdLoadConfig<InterstitialAdListener>) {
        if (destroyed) return
        listener = config.listener
        callbacks.post({
            if (placementId.isBlank()) {
                listener?.onError(this, AdCallbacks.blankIdError())
            } else {
                // Every non-blank id loads here. The SDK can also fail, for example with no fill.
                loaded = true
                listener?.onAdLoaded(this)
            }
        })
    }

    /** Shows a loaded ad once; false when none is loaded. */
    fun show(): Boolean {
        if (!loaded || destroyed) return false
        loaded = false
        callbacks.post({ listener?.onInterstitialDisplayed(this) }, { listener?.onLoggingImpression(this) },
            { listener?.onInterstitialDismissed(this) })
        return true
    }

    fun destroy() {
        destroyed = true
        loaded = false
        listener = null
        callbacks.cancel()
    }
}
