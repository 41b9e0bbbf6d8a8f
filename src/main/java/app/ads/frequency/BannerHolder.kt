/*
 * Wraps an inflated banner layout whose root must be a RelativeLayout. The ad slot body is centred
 * horizontally at construction, and callers resize the slot, hide the row or destroy the AdView
 * handed in through setAdView.
 */
package app.ads.frequency

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.view.ViewUtils
import com.facebook.ads.AdView

/** Holds the banner ad container views and sizes them. */
class BannerHolder(
    v: View,
    private val tools: ViewUtils
) {
    /**
     * The cast throws at construction if the given view is not a RelativeLayout.
     */
    val root: RelativeLayout = v as RelativeLayout
    private val textView: TextView = v.findViewById(R.id.x_text)
    val body: FrameLayout
    private var adView: AdView? = null

    init {
        val loadingText: TextView = v.findViewById(R.id.x_text_loading)
        body = v.findViewById(R.id.x_ad)
        tools.setGravityParams(body, Gravity.CENTER_HORIZONTAL)
        tools.setLayoutGravity(body, Gravity.CENTER_HORIZONTAL)
    }

    /**
     * Affects only an AdView passed to setAdView. With none set this does nothing, and the
     * reference is kept after destroying.
     */
    fun destroyAd() {
        adView?.destroy()
    }

    /**
     * The smart-banner flag picks the 260 dp dimension over 250 dp. hideText only ever hides the
     * label, and nothing here shows it again.
     */
    fun resizeToLarge(hideText: Boolean, useSmartBanner: Boolean) {
        if (hideText) textView.visibility = View.GONE
        tools.setLayoutSize(
            tools.getDimensionPixels(
                body.context,
                if (useSmartBanner) R.dimen.dimen_260_dp else R.dimen.dimen_250_dp
            ),
            ViewGroup.LayoutParams.MATCH_PARENT,
            body
        )
    }

    fun resizeToSmall(hideText: Boolean, useSmartBanner: Boolean) {
        if (hideText) textView.visibility = View.GONE
        tools.setLayoutSize(
            tools.getDimensionPixels(
                body.context,
                if (useSmartBanner) R.dimen.dimen_60_dp else R.dimen.dimen_50_dp
            ),
            ViewGroup.LayoutParams.MATCH_PARENT,
            body
        )
    }

    fun setHidden(hidden: Boolean) {
        root.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    fun setAdView(adView: AdView?) {
        this.adView = adView
    }
}
