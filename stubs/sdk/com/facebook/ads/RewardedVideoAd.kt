// Stand-in for the ad network SDK's RewardedVideoAd (com.facebook.ads), which no registry here
// serves: loads at once and, when shown, reports impression, completed and closed.
package com.facebook.ads

import android.content.Context

class RewardedVideoAd(context: Context, private val placementId: String) : Ad {
    private val callbacks = AdCallbacks()
    private var listener: RewardedVideoAdListener? = null
    private var loaded = false
    private var destroyed = false

    fun buildLoadAdConfig() = AdLoadConfig.Builder<RewardedVideoAdListener>()

    fun loadAd() = loadAd(AdLoadConfig(null))

    fun loadAd(config: AdLoadConfig<RewardedVideoAdListener>) {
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
        callbacks.post({ listener?.onLoggingImpression(this) }, { listener?.onRewardedVideoCompleted() },
            { listener?.onRewardedVideoClosed() })
        return true
    }

    fun destroy() {
        destroyed = true
        loaded = false
        listener = null
        callbacks.cancel()
    }
}
