/*
 * Shows a list of apps read from AppPrefs in a vertical RecyclerView under a styled heading, with
 * a banner slot below the toolbar. onCreate loads the shared AppPrefs and passes the apps item's
 * saved counter and interval to startTimer. It then builds the toolbar, the heading and the list.
 * The AdActivity hooks drive the banner: prepareTimer creates the BannerHolder, onTimerFinished
 * fills or hides it, and releaseAds destroys it. The interstitial and rewarded factories return
 * null, so this screen supplies neither kind of ad.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.AdLoader
import app.ui.toolbar.ToolbarHolder
import app.util.StatusBarHelper
import com.syvolor.spin.one.R
import com.syvolor.spin.one.view.adapter.AppListAdapter
import com.syvolor.spin.one.ui.AppPrefs
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

class AllAppsActivity : AdActivity() {

    /**
     * Null until prepareTimer runs, and onTimerFinished dereferences it with !!, so prepareTimer
     * must come first.
     */
    private var adHelper: BannerHolder? = null

    /**
     * Set in onCreate; onOptionsItemSelected dereferences it with !!, so it relies on onCreate
     * having run.
     */
    private var toolbarContent: ToolbarHolder? = null

    private lateinit var appData: AppPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_all_apps)

        //Handle status bar color
        val statusBarHelper = StatusBarHelper()
        statusBarHelper.setTranslucentBars(this)

        // Must be fetched before startTimer and the list, because both read from it.
        appData = AppPrefs.getInstance(this)

        //Start timers
        startTimer(appData.appsItem.getSavedCounter(), appData.appsItem.intervalMillis)

        //Handle toolbar
        toolbarContent = ToolbarHolder(this, true)
        toolbarContent!!.setTitle(R.string.s_all_apps)

        //Initialize title
        val title = findViewById<TextView>(R.id.x_more_apps)
        tools.setTextColorRes(title, R.color.c_white_1)
        tools.setTextSizeRes(title, R.dimen.dimen_14_sp)
        tools.setItalic(title)
        title.setText(R.string.s_our_more_apps_you_might_be_interested_in)
        tools.setTextGravity(title, Gravity.CENTER_HORIZONTAL)

        //Initialize app list
        val apps = findViewById<RecyclerView>(R.id.x_listview)
        tools.createLinearLayoutManager(apps, false)
        val appListAdapter = AppListAdapter(this)
        apps.adapter = appListAdapter
        apps.itemAnimator = DefaultItemAnimator()
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider is set only when the drawable resolves; otherwise the decoration keeps its
        // default drawable.
        val divider = ContextCompat.getDrawable(this, R.drawable.d_line_1)
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        apps.addItemDecoration(dividerItemDecoration)
        appListAdapter.addItems(appData.apps)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // All menu handling is left to the toolbar holder, and its result is returned as whether
        // the item was consumed.
        return toolbarContent!!.onMenuItemSelected(item)
    }

    override fun onNetworkStateChanged(context: Context?, isConnected: Boolean) {
    }

    override fun pauseAds() {
    }

    override fun unregisterListeners() {
    }

    override fun releaseAds(){
        adHelper?.destroyAd()
    }

    override fun prepareTimer(){
        // The banner is bound to the x_ad_body_1 container and sized large, to match the 250-high
        // rectangle requested in onTimerFinished.
        adHelper = BannerHolder(findViewById(R.id.x_ad_body_1), tools)
        adHelper!!.resizeToLarge(false, false)
    }

    override fun onTimerFinished() {
        // When the apps item allows showing, a rectangle banner is loaded into the holder's body
        // with this screen's placement and tags; otherwise the slot is hidden.
        if (appData.appsItem.canShow()) {
            adHelper!!.setAdView(AdLoader.loadBanner(appData.appsItem.placementId, getString(R.string.s_ad_qa_or_prod),this, AdSize.RECTANGLE_HEIGHT_250, object: AdEvents {
                override fun onAdLoaded() {
                }

                override fun onAdError(errorCode: String, errorMessage: String) {
                    // A load error and a click both call markNow on the apps item, while a
                    // successful load changes nothing.
                    appData.appsItem.markNow()
                }

                override fun onAdClosed() {
                    // Closing the ad hides its slot instead of leaving an empty container.
                    adHelper?.setHidden(true)
                }

                override fun onAdClicked() {
                    appData.appsItem.markNow()
                }

            }, adHelper!!.body, "App_List", "apps_m_1"))
        }
        else adHelper?.setHidden(true)
    }

    override fun createInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun createFallbackInterstitialAd(): InterstitialAd? {
        return null
    }

    override fun createRewardedVideoAd(): RewardedVideoAd? {
        return null
    }

    override fun onRewardTimerFinished() {
    }

}
