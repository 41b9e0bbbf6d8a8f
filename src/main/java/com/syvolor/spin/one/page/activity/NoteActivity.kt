/*
 * Shows the FAQ text from AppPrefs as HTML under a toolbar that carries a tinted progress bar,
 * with a 250-high rectangle banner alongside. onCreate loads AppPrefs and starts the ad timer from
 * noteItem's saved counter and interval before building any views. prepareTimer creates the large
 * banner holder and onTimerFinished fills or hides it, so the holder must exist before the timer
 * finishes. Failed loads and clicks are recorded through noteItem, and interstitial and rewarded
 * ads are switched off.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.AdLoader
import app.ui.toolbar.ToolbarHolder
import app.ui.toolbar.ToolbarItemFactory
import app.util.StatusBarHelper
import com.syvolor.spin.one.R
import com.syvolor.spin.one.ui.AppPrefs
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

class NoteActivity : AdActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var faqHolder: TextView
    private lateinit var userPref: AppPrefs
    /**
     * Nullable so releaseAds can run safely before prepareTimer has made a holder.
     */
    private var adHolder: BannerHolder? = null
    private lateinit var toolbar: ToolbarHolder

    override fun releaseAds() {
        adHolder?.destroyAd()
    }

    override fun prepareTimer() {
        adHolder = BannerHolder(findViewById(R.id.x_ad_body_1),tools).apply {
            // This screen resizes the holder to its large layout to fit the 250-high rectangle
            // loaded in onTimerFinished.
            resizeToLarge(false,false)
        }
    }

    override fun createInterstitialAd(): InterstitialAd? = null
    override fun createFallbackInterstitialAd(): InterstitialAd? = null
    override fun createRewardedVideoAd(): RewardedVideoAd? = null

    override fun onTimerFinished() {
        // If noteItem refuses to show, the holder is hidden; otherwise the !! below throws if
        // prepareTimer has not run.
        if(userPref.noteItem.canShow())
            adHolder!!.setAdView(AdLoader.loadBanner(userPref.noteItem.placementId,
                getString(R.string.s_ad_qa_or_prod),
                this,
                AdSize.RECTANGLE_HEIGHT_250,
                object :AdEvents{
                    override fun onAdLoaded() {}

                    // Both an error and a click call markNow on noteItem, the object whose canShow
                    // decides the next load.
                    override fun onAdError(errorCode: String, errorMessage: String) {
                        userPref.noteItem.markNow()
                    }

                    override fun onAdClicked() {
                        userPref.noteItem.markNow()
                    }

                    override fun onAdClosed() {
                        adHolder?.setHidden(true)
                    }
                },adHolder!!.body,"Note","note_m_1"))
        else
            adHolder?.setHidden(true)
    }

    override fun onRewardTimerFinished() {
    }

    override fun onNetworkStateChanged(context: Context?, hasConnection: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_notes)
        // userPref is assigned before startTimer because the timer callbacks read this lateinit
        // field.
        userPref = AppPrefs.getInstance(this)
        startTimer(userPref.noteItem.getSavedCounter(), userPref.noteItem.intervalMillis)
        toolbar = ToolbarHolder(this,true).apply {
            setTitle(R.string.s_note)
        }
        // The progress bar is created by the factory and added into this toolbar, then tinted with
        // c_p_progress_1.
        progressBar = ToolbarItemFactory(tools).addProgressBar(this,toolbar)
        tools.tintProgressBar(progressBar,R.color.c_p_progress_1)
        faqHolder = findViewById(R.id.x_faq_holder)
        tools.setTextColorRes(faqHolder,R.color.c_white_1)
        StatusBarHelper().setTranslucentBars(this)
        // The FAQ is rendered as HTML, so markup in it is interpreted rather than shown as text.
        tools.setHtmlText(faqHolder, AppPrefs.getInstance(this).faq)
    }
    override fun unregisterListeners() {}

    /**
     * The toolbar holder handles menu items and returns whether the selection was consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbar.onMenuItemSelected(item)
    }
    override fun pauseAds() {

    }
}
