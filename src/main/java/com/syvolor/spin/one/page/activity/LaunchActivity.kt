/*
 * Runs the launch screen: it shows a data load, then gates entry behind checks that depend on
 * stored flags, and once a check passes it fills the screen and sets up two banner slots. onCreate
 * binds the views, hides them and hands SpinDataLoader two actions: one runs
 * checkLicenseAndProceed(false), the other only reveals the proceed button. checkLicenseAndProceed
 * sends a wonPrize run through the licensing dialog, a spinLocked run through the installer-vendor
 * check, and any other run straight on. Every route that lets the user in ends in
 * setViewsVisible(true) followed by setupMainViews, which builds the list and FAQ and starts the
 * two AdActivity timers. When those timers finish, loadFirstAd and loadSecondAd fill the banner
 * slots if their frequency settings allow.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.AdLoader
import app.analytics.Analytics
import app.ui.listener.Action
import app.ui.listener.ItemListener
import app.ui.listener.ViewLifecycle
import app.popup.LicenseDialog
import app.ui.style.ViewStyler
import app.util.AppUtils
import app.util.StoreOpener

import com.syvolor.common.lib.ImageLoader
import com.syvolor.common.net.state.NetworkChecker
import com.syvolor.spin.one.R
import com.syvolor.spin.one.cache.SpinDataLoader
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.ui.Navigator
import com.syvolor.spin.one.view.adapter.AppListAdapter
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

class LaunchActivity : AdActivity() {
    /**
     * Holder for the x_ad_body_2 slot, created once in prepareTimer and filled by loadSecondAd
     * from the launchOne settings.
     */
    private var adBody2Helper: BannerHolder? = null
    /**
     * Created only on the wonPrize path in checkLicenseWithDialog and null otherwise; the dialog
     * listener and onDestroy both reach this same instance through safe calls.
     */
    private var licenseChecker: com.google.android.vending.licensing.l.a? = null
    /**
     * Holder for the x_ad_body_1 slot, created once in prepareTimer and filled by loadFirstAd from
     * the launchTwo settings.
     */
    private var adBody1Helper: BannerHolder? = null
    /**
     * These views are assigned in bindViews, and proceedButton in setupProceedButton, which
     * onCreate runs right after setContentView, so nothing may touch them before that.
     */
    private lateinit var logoView: ImageView
    private lateinit var markerView: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var aboutView: TextView
    private lateinit var moreAppsView: TextView
    private lateinit var proceedButton: Button
    private val navigator = Navigator()
    /**
     * Replaced on every setupMainViews pass, and bindContent relies on that, so bindContent must
     * only run after the adapter is assigned.
     */
    private lateinit var adapter: AppListAdapter

    /**
     * Shows a non-cancelable LicenseDialog and builds a new licensing checker around three
     * callbacks that all share this dialog. LicenseErrorHandler continues start-up through
     * LicenseRetryRunnable, carrying openMain along, while the two updaters write a code into the
     * dialog title.
     */
    private fun checkLicenseWithDialog(openMain: Boolean) {
        val retryDialog = LicenseDialog(this, tools)

        val errorTextUpdater = LicenseErrorTextUpdater(this, retryDialog)
        val errorCodeUpdater = LicenseErrorCodeUpdater(this, retryDialog)
        val errorHandler = LicenseErrorHandler(this, openMain, retryDialog)

        // The checker is kept in the field so that the listener below and onDestroy reach the same
        // instance.
        licenseChecker = com.google.android.vending.licensing.l.a(
            this,
            "YOUR_LICENSE_PUBLIC_KEY",
            errorHandler,
            errorTextUpdater,
            errorCodeUpdater
        )

        // onSelected and onAdded show the spinner and call e() on the checker again. onChanged
        // opens this app's store listing. onRemoved dismisses the dialog and finishes the
        // activity.
        retryDialog.listener = object : ItemListener {
            override fun onSelected(newValue: LicenseDialog) {
                newValue.progressBar.visibility = View.VISIBLE
                newValue.titleTv.text = getString(R.string.s_checking_license)
                licenseChecker?.e()
            }

            override fun onChanged(newValue: LicenseDialog) {
                StoreOpener().openPlayStoreListing(this@LaunchActivity, "com.syvolor.spin.one")
            }

            override fun onRemoved(newValue: LicenseDialog) {
                newValue.progressBar.visibility = View.INVISIBLE
                newValue.dismiss()
                finish()
            }

            override fun onAdded(newValue: LicenseDialog) {
                newValue.progressBar.visibility = View.VISIBLE
                licenseChecker?.e()
            }
        }
        // The dialog is not cancelable, so back presses and outside touches cannot close it; only
        // its listener actions can.
        retryDialog.setCancelable(false)
        retryDialog.show()
        tools.tintProgressBar(retryDialog.progressBar, R.color.c_red_7)
        tools.setTextColorRes(retryDialog.cancel, R.color.c_black_4)
        tools.setTextColorRes(retryDialog.ok, R.color.c_white_1)
        tools.setTextColorRes(retryDialog.retry, R.color.c_black_4)
        tools.setBackgroundRes(retryDialog.ok, R.drawable.d_button_3)
    }

    /**
     * An empty stored URL falls back to the bundled i_marker drawable; any other value goes
     * through ImageLoader. Both setupMainViews and bindContent call this, so each setup pass
     * requests the marker twice.
     */
    private fun loadMarkerImage() {
        val url = AppPrefs.getInstance(this).markerImage
        if (url == "") {
            markerView.setImageResource(R.drawable.i_marker)
        } else {
            val loader = ImageLoader(this, 0)
            loader.loadImage(markerView, url)
        }
    }

    /**
     * Starts the two AdActivity timers from the saved counters and intervals of launchOne and
     * launchTwo. It then reloads the marker, adds the cached app list to the adapter and renders
     * the FAQ as HTML.
     */
    private fun bindContent() {
        this.startTimer(
            AppPrefs.getInstance(this).launchOne.getSavedCounter(),
            AppPrefs.getInstance(this).launchOne.intervalMillis
        )
        this.startRewardTimer(
            AppPrefs.getInstance(this).launchTwo.getSavedCounter(),
            AppPrefs.getInstance(this).launchTwo.intervalMillis
        )

        loadMarkerImage()

        // setupMainViews creates a fresh adapter just before it reaches this line, so items from
        // an earlier pass do not carry over.
        adapter.addItems(AppPrefs.getInstance(this).apps)
        tools.setHtmlText(aboutView, AppPrefs.getInstance(this).faq)
    }

    /**
     * When firstRun is false, both flags are cleared before they are tested, so only a first run
     * can reach either check. Example: firstRun false with wonPrize true still falls through to
     * the last branch and builds the main views at once. wonPrize is tested first, so when both
     * flags are set the licensing dialog wins.
     */
    private fun checkLicenseAndProceed(openMain: Boolean) {
        if (!AppPrefs.getInstance(this).firstRun) {
            AppPrefs.getInstance(this@LaunchActivity).wonPrize = false
            AppPrefs.getInstance(this@LaunchActivity).spinLocked = false
        }
        if (AppPrefs.getInstance(this@LaunchActivity).wonPrize) {
            checkLicenseWithDialog(openMain)
        } else if (AppPrefs.getInstance(this@LaunchActivity).spinLocked) {
            runLicenseCheck(openMain)
        } else {
            setViewsVisible(true)
            setupMainViews(openMain)
        }
    }

    /**
     * AppUtils checks the installer against the stored names. onShow logs a store-check deny and
     * opens the retry dialog; onHide logs an allow and reveals and builds the main views. It is
     * internal so that LicenseRetryRunnable can call it.
     */
    internal fun runLicenseCheck(openMain: Boolean) {
        AppUtils.checkInstallerVendor(
            this,
            AppPrefs.getInstance(this).names,
            object : ViewLifecycle {
                override fun onShow() {
                    Analytics.get(this@LaunchActivity).logStoreCheckDeny()
                    showRetryDialog(openMain)
                }

                override fun onHide() {
                    Analytics.get(this@LaunchActivity).logStoreCheckAllow()
                    setViewsVisible(true)
                    setupMainViews(openMain)
                }
            }
        )
    }

    /**
     * Binds the proceed button, styles it and fades it in together with the logo, so logoView must
     * already be bound; bindViews calls this after binding it.
     */
    private fun setupProceedButton() {
        proceedButton = findViewById(R.id.x_proceed)
        proceedButton.setText(R.string.s_proceed)
        val styler = ViewStyler()
        styler.playAnimation(logoView, R.anim.a_fade_in)
        styler.playAnimation(proceedButton, R.anim.a_fade_in)
        proceedButton.setBackgroundResource(R.drawable.d_button_3)
        styler.applyBackground(
            proceedButton,
            0,
            ContextCompat.getColor(this, R.color.c_red_9),
            R.drawable.d_button_3
        )
        proceedButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!NetworkChecker.checkConnection(this@LaunchActivity)) {

                } else {
                    // Taps are ignored while the progress bar is showing.
                    if (progressBar.visibility == View.VISIBLE) return
                    // An empty FAQ or app list means the data never loaded; the tap loads it
                    // again and runs the full check with openMain set.
                    if (AppPrefs.getInstance(this@LaunchActivity)
                            .faq == "" || AppPrefs.getInstance(this@LaunchActivity).apps.isEmpty()
                    ) {
                        SpinDataLoader.load(progressBar, this@LaunchActivity, object :
                            Action {
                            override fun perform() {
                                checkLicenseAndProceed(true)
                            }
                        }, null)
                    } else {
                        // When the data is present, the tap opens the main screen directly, with
                        // no license or store check.
                        navigator.openMain(this@LaunchActivity)
                    }
                }
            }
        })
    }

    /**
     * Builds the list, the marker, the more-apps label and the FAQ styling, and calls bindContent
     * to fill them. It can run more than once per activity, because the proceed-button reload path
     * ends here with openMain set to true. It is internal because LicenseRetryRunnable and the
     * store-check callback also call it.
     */
    internal fun setupMainViews(openMain: Boolean) {
        logoView.setImageResource(R.drawable.i_large)
        tools.createLinearLayoutManager(recyclerView, false)
        adapter = AppListAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        val line: Drawable? = ContextCompat.getDrawable(this, R.drawable.d_line_1)
        val itemDecorator = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        // getDrawable may return null; the decoration then keeps its default divider.
        if (line != null) itemDecorator.setDrawable(line)
        // A later pass keeps the divider added by the first.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(itemDecorator)
        markerView.scaleType = ImageView.ScaleType.FIT_CENTER
        loadMarkerImage()
        tools.setTextColorRes(moreAppsView, R.color.c_white_1)
        tools.setTextSizeRes(moreAppsView, R.dimen.dimen_14_sp)
        tools.setItalic(moreAppsView)
        moreAppsView.setText(R.string.s_our_more_apps_you_might_be_interested_in)
        tools.setTextGravity(moreAppsView, Gravity.CENTER_HORIZONTAL)
        bindContent()
        tools.setTextColorRes(aboutView, R.color.c_white_1)
        tools.setBackgroundColorRes(aboutView, R.color.c_l_transparent_3)
        val twenty = tools.getDimensionPixels(this, R.dimen.dimen_20_dp)
        val fifty = tools.getDimensionPixels(this, R.dimen.dimen_50_dp)
        tools.setPaddingAll(aboutView, twenty, fifty, twenty, fifty)
        // This runs last, so the screen is fully built before the main screen opens. With openMain
        // false, the user stays here and leaves through the proceed button.
        if (openMain) navigator.openMain(this)
    }

    /**
     * Counterpart of checkLicenseWithDialog for the store check, with no licensing checker.
     * onSelected dismisses this dialog and reruns runLicenseCheck, which opens a new dialog if the
     * check denies again; onAdded only changes the title to the retry text.
     */
    private fun showRetryDialog(openMain: Boolean) {
        val retryDialog = LicenseDialog(this, tools)
        retryDialog.listener = object : ItemListener {
            override fun onSelected(newValue: LicenseDialog) {
                newValue.progressBar.visibility = View.VISIBLE
                newValue.titleTv.text = getString(R.string.s_checking_license)
                newValue.dismiss()
                runLicenseCheck(openMain)
            }

            override fun onChanged(newValue: LicenseDialog) {
                StoreOpener().openPlayStoreListing(this@LaunchActivity, "com.syvolor.spin.one")
            }

            override fun onRemoved(newValue: LicenseDialog) {
                newValue.progressBar.visibility = View.INVISIBLE
                newValue.dismiss()
                finish()
            }

            override fun onAdded(newValue: LicenseDialog) {
                newValue.titleTv.text =
                    getString(R.string.s_unlicensed_dialog_retry_body)
            }
        }
        retryDialog.setCancelable(false)
        retryDialog.show()
        tools.tintProgressBar(retryDialog.progressBar, R.color.c_red_7)
        tools.setTextColorRes(retryDialog.cancel, R.color.c_black_4)
        tools.setTextColorRes(retryDialog.ok, R.color.c_white_1)
        tools.setTextColorRes(retryDialog.retry, R.color.c_black_4)
        tools.setBackgroundRes(retryDialog.ok, R.drawable.d_button_3)
    }

    override fun onNetworkStateChanged(context: Context?, connected: Boolean) {
    }

    /**
     * Reached through onTimerFinished. If launchTwo.canShow() allows it, a rectangle banner 250
     * high loads into slot 1's body; otherwise the slot is hidden. A click calls markNow on
     * launchTwo and a close hides the slot. The !! requires prepareTimer to have run, which
     * bindViews ensures.
     */
    private fun loadFirstAd() {
        if (AppPrefs.getInstance(this).launchTwo.canShow()) {
            adBody1Helper!!.setAdView(
                AdLoader.loadBanner(
                    AppPrefs.getInstance(this).launchTwo.placementId,
                    getString(
                        R.string.s_ad_qa_or_prod
                    ),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250, object : AdEvents {
                        override fun onAdLoaded() {
                        }

                        override fun onAdError(adTag: String, errorMessage: String) {
                        }

                        override fun onAdClosed() {
                            adBody1Helper?.setHidden(true)
                        }

                        override fun onAdClicked() {
                            AppPrefs.getInstance(this@LaunchActivity).launchTwo.markNow()
                        }
                    }, adBody1Helper!!.body, "App_Launch", "launch_m_2"
                )
            )
        } else {
            adBody1Helper?.setHidden(true)
        }
    }

    /**
     * Does the same as loadFirstAd for slot 2, gated and marked by launchOne and tagged
     * launch_m_1; it is reached through onRewardTimerFinished.
     */
    private fun loadSecondAd() {
        if (AppPrefs.getInstance(this).launchOne.canShow()) {
            adBody2Helper!!.setAdView(
                AdLoader.loadBanner(
                    AppPrefs.getInstance(this).launchOne.placementId,
                    getString(
                        R.string.s_ad_qa_or_prod
                    ),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdEvents {
                        override fun onAdLoaded() {
                        }

                        override fun onAdError(adTag: String, errorMessage: String) {
                        }

                        override fun onAdClosed() {
                            adBody2Helper?.setHidden(true)
                        }

                        override fun onAdClicked() {
                            AppPrefs.getInstance(this@LaunchActivity).launchOne.markNow()
                        }
                    },
                    adBody2Helper!!.body,
                    "App_Launch",
                    "launch_m_1"
                )
            )
        } else {
            adBody2Helper?.setHidden(true)
        }
    }

    /**
     * Order matters here: the logo is bound before setupProceedButton animates it, and
     * prepareTimer creates the banner holders before setViewsVisible(false) hides their roots, so
     * everything starts hidden.
     */
    private fun bindViews() {
        logoView = findViewById(R.id.x_logo)
        markerView = findViewById(R.id.x_marker)
        progressBar = findViewById(R.id.x_progress)
        tools.tintProgressBar(progressBar, R.color.c_white_1)

        setupProceedButton()

        aboutView = findViewById(R.id.x_faq_holder)
        moreAppsView = findViewById(R.id.x_more_apps)
        recyclerView = findViewById(R.id.x_listview)

        prepareTimer()

        setViewsVisible(false)
    }

    /**
     * GONE makes hidden views take no layout space. aboutView and progressBar are not touched here
     * and keep their own visibility.
     */
    internal fun setViewsVisible(visible: Boolean) {
        val visibility = if (visible)
            View.VISIBLE
        else
            View.GONE
        logoView.visibility = visibility
        markerView.visibility = visibility
        proceedButton.visibility = visibility
        moreAppsView.visibility = visibility
        recyclerView.visibility = visibility
        adBody1Helper?.root?.visibility = visibility
        adBody2Helper?.root?.visibility = visibility
    }

    override fun unregisterListeners() {

    }

    /**
     * A holder that was never created is skipped by the safe calls.
     */
    override fun releaseAds() {
        adBody1Helper?.destroyAd()
        adBody2Helper?.destroyAd()
    }

    override fun pauseAds() {

    }

    /**
     * The null checks create each holder only once, so repeated calls keep the existing holders;
     * both are sized large with their text kept.
     */
    override fun prepareTimer() {
        if (adBody1Helper == null) {
            adBody1Helper =
                BannerHolder(
                    findViewById(R.id.x_ad_body_1),
                    tools
                )
            adBody1Helper?.resizeToLarge(hideText = false, useSmartBanner = false)
        }
        if (adBody2Helper == null) {
            adBody2Helper =
                BannerHolder(
                    findViewById(R.id.x_ad_body_2),
                    tools
                )
            adBody2Helper?.resizeToLarge(hideText = false, useSmartBanner = false)
        }
    }

    /**
     * The main timer fills slot 1 and the reward timer fills slot 2.
     */
    override fun onTimerFinished() {
        this.loadFirstAd()
    }

    override fun onRewardTimerFinished() {
        this.loadSecondAd()
    }

    /**
     * Back is ignored while the progress bar shows, so the user cannot leave during a data load.
     */
    override fun onBackPressed() {
        if (progressBar.visibility != View.VISIBLE) super.onBackPressed()
    }

    /**
     * This screen shows no interstitial or rewarded ads; all three factories return null.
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

    /**
     * The first action builds the main views without leaving this screen. The second only reveals
     * the proceed button, whose tap reloads the data when the FAQ or app list is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_launch)
        bindViews()

        SpinDataLoader.load(
            progressBar, this, object : Action {
                override fun perform() {
                    checkLicenseAndProceed(false)
                }
            },
            object : Action {
                override fun perform() {
                    proceedButton.visibility = View.VISIBLE
                }
            }
        )
    }

    /**
     * Clears the AppPrefs instance and releases Analytics, and calls a() on the license checker if
     * one was created, before the superclass tears down.
     */
    override fun onDestroy() {
        AppPrefs.getInstance(this).clearInstance()
        Analytics.get(this).release()
        licenseChecker?.a()
        super.onDestroy()
    }
}
