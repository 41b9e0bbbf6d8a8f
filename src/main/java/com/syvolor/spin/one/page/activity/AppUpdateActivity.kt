/*
 * Displays either an update prompt or a changelog, depending on whether the stored updateVersion
 * equals this build's "2.00n". onCreate reads AppPrefs and starts the update item's timer. It then
 * builds the toolbar, three read-only version rows and an action button, and each of these
 * branches on that same comparison. In prompt mode the button opens the store listing, and back is
 * refused when updateMandatory is set. In changelog mode the button and back both just leave. A
 * small banner is created in prepareTimer and filled or hidden in onTimerFinished, and it is the
 * only ad this screen supplies.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.AdLoader
import app.ui.style.ViewStyler
import app.ui.toolbar.ToolbarHolder
import app.util.StatusBarHelper
import app.util.StoreOpener
import com.syvolor.spin.one.R
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.ui.TitledEditHolder
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

/**
 * Screen that doubles as a changelog: when updateVersion equals this build's version "2.00n" it
 * shows changes, otherwise an update prompt.
 */
class AppUpdateActivity : AdActivity() {

    /**
     * Null until prepareTimer runs, and onTimerFinished dereferences it with !!, so that hook must
     * run first.
     */
    private var adHelper: BannerHolder? = null

    /**
     * These lateinit fields are all assigned during onCreate by setupToolbar, bindVersionRows and
     * setupUpdateButton; reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var toolbarContent: ToolbarHolder
    private lateinit var installedVersion: TitledEditHolder
    private lateinit var latestVersion: TitledEditHolder
    private lateinit var changes: TitledEditHolder
    private lateinit var updateButton: Button

    private lateinit var appData: AppPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.l_app_update_page)

        //Handle status bar color
        val statusBarHelper = StatusBarHelper()
        statusBarHelper.setTranslucentBars(this)

        // Must be assigned before everything else, because the later steps and the ad hooks all
        // read updateVersion or updateItem from it.
        appData = AppPrefs.getInstance(this)

        //Start timers
        startTimer(appData.updateItem.getSavedCounter(), appData.updateItem.intervalMillis)

        //Handle toolbar
        setupToolbar()

        //Handle views
        bindVersionRows()

        //Handle update button
        setupUpdateButton()

    }

    private fun setupToolbar() {
        toolbarContent = ToolbarHolder(this, true)
        // The title is the changes string when the saved version matches this build, and the
        // update-available string otherwise; for example, a saved "2.01" gives the update title.
        toolbarContent.setTitle(if (appData.updateVersion == "2.00n") R.string.s_changes else R.string.s_app_update_available)
    }

    private fun bindVersionRows() {
        // Each row wraps a view that exposes title, content and root, and the three rows get the
        // same text colours, hint colours and background below.
        installedVersion = TitledEditHolder(findViewById(R.id.x_installed_version), tools)
        latestVersion = TitledEditHolder(findViewById(R.id.x_latest_version), tools)
        changes = TitledEditHolder(findViewById(R.id.x_changes), tools)

        installedVersion.title.setText(R.string.s_installed_version)
        // "2.00n" is the version name of this build
        installedVersion.content.setText("2.00n")
        tools.setTextColorRes(installedVersion.title, R.color.c_white_1)
        tools.setHintColor(installedVersion.title, R.color.c_s_white_1)
        tools.setTextColorRes(installedVersion.content, R.color.c_white_1)
        tools.setHintColor(installedVersion.content, R.color.c_s_white_1)
        installedVersion.root.setBackgroundColor(ContextCompat.getColor(this, R.color.c_l_transparent_3))

        latestVersion.title.setText(R.string.s_new_version)
        latestVersion.content.setText(appData.updateVersion)
        tools.setTextColorRes(latestVersion.title, R.color.c_white_1)
        tools.setHintColor(latestVersion.title, R.color.c_s_white_1)
        tools.setTextColorRes(latestVersion.content, R.color.c_white_1)
        tools.setHintColor(latestVersion.content, R.color.c_s_white_1)
        latestVersion.root.setBackgroundColor(ContextCompat.getColor(this, R.color.c_l_transparent_3))

        // Lifting the length limit keeps long changelog text from being cut off.
        tools.setMaxLength(changes.content, Integer.MAX_VALUE)
        // The content fields are made neither focusable nor clickable, so the rows act as display
        // text rather than editable inputs.
        tools.setFocusableAndClickable(installedVersion.content, false)
        tools.setFocusableAndClickable(latestVersion.content, false)
        tools.setFocusableAndClickable(changes.content, false)
        tools.setMaxLength(changes.content, Integer.MAX_VALUE)
        tools.setTextColorRes(changes.title, R.color.c_white_1)
        tools.setHintColor(changes.title, R.color.c_s_white_1)
        tools.setTextColorRes(changes.content, R.color.c_white_1)
        tools.setHintColor(changes.content, R.color.c_s_white_1)
        changes.root.setBackgroundColor(ContextCompat.getColor(this, R.color.c_l_transparent_3))
        
        // Hints are cleared so an empty version or changes text shows blank rather than placeholder
        // text.
        installedVersion.content.hint = ""
        latestVersion.content.hint = ""
        changes.content.hint = ""

        changes.title.setText(R.string.s_changes)
        // Multi-line so the HTML changes wrap over several lines instead of one.
        changes.content.inputType = InputType.TYPE_CLASS_TEXT  or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // updateChanges is rendered through setHtmlText, so markup in the saved text appears as
        // formatting.
        tools.setHtmlText(changes.content, appData.updateChanges)
    }

    private fun setupUpdateButton() {
        val updateButtonStyle = ViewStyler()

        updateButton = findViewById(R.id.x_btn)
        updateButton.setBackgroundResource(R.drawable.d_button_3)

        updateButtonStyle.applyBackground(updateButton, Color.TRANSPARENT, ContextCompat.getColor(this, R.color.c_red_9), R.drawable.d_button_3)

        // This uses the same comparison as the toolbar: matching versions label the button Cancel,
        // and any other value labels it Update.
        if (appData.updateVersion == "2.00n") updateButton.setText(getString(R.string.s_cancel))
        else updateButton.setText(getString(R.string.s_update))

        updateButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel goes through onBackPressed; in this branch the versions match, so the
                // mandatory check there never blocks it. Otherwise the store listing for the fixed
                // package name opens and this screen stays open.
                if (appData.updateVersion == "2.00n") onBackPressed()
                else StoreOpener().openPlayStoreListing(this@AppUpdateActivity, "com.syvolor.spin.one")
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbarContent.onMenuItemSelected(item)
    }

    override fun onNetworkStateChanged(context: Context?, isConnected: Boolean) {
    }

    override fun pauseAds() {
    }

    override fun unregisterListeners() {
    }

    override fun releaseAds(){
        // The ?. call lets this run even if prepareTimer never created the banner.
        adHelper?.destroyAd()
    }

    override fun prepareTimer(){
        adHelper = BannerHolder(findViewById(R.id.x_ad_body_1), tools)
        // Small sizing matches the 50-high banner requested in onTimerFinished.
        adHelper!!.resizeToSmall(true, false)
    }

    override fun onTimerFinished() {
        // If updateItem allows it, a 50-high banner is loaded and tagged "Changes" or "Update"
        // according to the mode; otherwise the slot is hidden.
        if (appData.updateItem.canShow()) {
            adHelper!!.setAdView(AdLoader.loadBanner(appData.updateItem.placementId, getString(R.string.s_ad_qa_or_prod),this, AdSize.BANNER_HEIGHT_50, object: AdEvents {
                override fun onAdLoaded() {
                }

                override fun onAdError(errorCode: String, errorMessage: String) {
                    // An error and a click both call markNow on the update item, while a plain
                    // load does nothing.
                    appData.updateItem.markNow()
                }

                override fun onAdClosed() {
                    // Closing the ad hides its slot rather than leaving it empty.
                    adHelper?.setHidden(true)
                }

                override fun onAdClicked() {
                    appData.updateItem.markNow()
                }

            }, adHelper!!.body, if (appData.updateVersion == "2.00n") "Changes" else "Update", "update_s_1"))
        }
        else adHelper?.setHidden(true)
    }

    /**
     * All three ad factories return null, and the matching hooks are empty, so this screen offers
     * no interstitial or rewarded ads.
     */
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

    /**
     * For example, with updateMandatory true and a saved version of "2.01", a toast is shown and
     * the screen stays. With "2.00n", or with updateMandatory false, the default back behaviour
     * runs.
     */
    override fun onBackPressed() {
        // Back is blocked only when the update is mandatory and a newer version exists; in
        // changelog mode back always works.
        if (appData.updateMandatory && appData.updateVersion != "2.00n") Toast.makeText(this, R.string.s_this_update_is_mandatory_please_click_update, Toast.LENGTH_SHORT).show()
        else super.onBackPressed()
    }
}
