// Stand-in for the ad network SDK's banner AdView (com.facebook.ads), which no registry here
// serves: a plain box with the word "Ad" that reports a load to its listener.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, private val placementId: String, adSize: AdSize) : TextView(context), Ad {
    private val callbacks = AdCallbacks()
    private var destroyed = false

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.GRAY)
        minHeight = (adSize.height * resources.displayMetrics.density).toInt()
    }

    fun buildLoadAdConfig() = AdLoadConfig.Builder<AdListener>()

    fun loadAd() = loadAd(AdLoadConfig(null))

    fun loadAd(config: AdLoadConfig<AdListener>) {
        // With no listener nothing loads here, while the SDK still loads the banner.
        val listener = config.listener ?: return
        if (destroyed) return
        if (placementId.isBlank()) {
            callbacks.post({ listener.onError(this, AdCallbacks.blankIdError()) })
        } else {
            callbacks.post({ listener.onAdLoaded(this) }, { listener.onLoggingImpression(this) })
        }
    }

    fun destroy() {
        destroyed = true
        callbacks.cancel()
    }
}
