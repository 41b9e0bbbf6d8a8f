/*
 * Builds the app's main screen and manages the ads shown on it. onCreate first loads AppPrefs,
 * then builds the toolbar (progress bar, network icon, share button and an optional promoted-app
 * icon), the navigation drawer, the home fragment, a rating dialog and a delayed update screen.
 * That order matters: setupDrawer reads toolbarHost, which setupHeader creates, and
 * showHomeFragment dereferences drawerLayout, which setupDrawer sets. For ads, outside callers
 * hand in banner factories, listeners and ad objects through setters. The overridden AdActivity
 * hooks then fetch banner holders, load banners, interstitials and rewarded videos through
 * AdLoader when the matching AppPrefs item allows, and destroy them.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.syvolor.common.lib.ImageLoader
import com.syvolor.spin.one.R
import com.syvolor.spin.one.point.HomeFragment
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.ui.Navigator
import com.syvolor.spin.one.ui.StoreProvider
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.google.android.material.navigation.NavigationView
import app.ads.AdLoader
import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.listener.AdFullListener
import app.ads.listener.AdRewardListener
import app.ui.fragment.FragmentReplacer
import app.ui.listener.Action
import app.ui.style.ViewStyler
import app.ui.toolbar.ToolbarHolder
import app.ui.toolbar.ToolbarItemFactory
import app.util.AppUtils
import app.util.ShareHelper
import app.util.StatusBarHelper
import app.util.StoreOpener
import app.view.ViewUtils
import app.events.RatingDialog

class MainActivity : AdActivity() {

    /**
     * Created in setupHeader and handed out through getProgressBar; stays null until then.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Replaced either by setRewardedVideoAd or by createRewardedVideoAd; pauseAds destroys it but
     * keeps the reference.
     */
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * Written by setInterstitialAd and by createInterstitialAd; unregisterListeners destroys it
     * without setting it to null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Filled at most once by prepareTimer from primaryAdFactory. If it is still null when pointOne
     * allows a banner, onTimerFinished throws on the !! dereference.
     */
    private var topBannerAd: BannerHolder? = null
    /**
     * Bottom counterpart of topBannerAd, filled from secondaryAdFactory and used by
     * onRewardTimerFinished.
     */
    private var bottomBannerAd: BannerHolder? = null

    private var drawerToggle: ActionBarDrawerToggle? = null
    private var drawerLayout: DrawerLayout? = null

    private var toolbarHost: ToolbarHolder? = null
    private var netStatusIcon: ImageView? = null
    private var shareIcon: ImageView? = null
    private var avatarView: ImageView? = null

    /**
     * Assigned at the start of onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userPrefs: AppPrefs

    private val pageState = ViewStyler()
    private val navigator = Navigator()
    private val storeOpener = StoreOpener()
    private val fragmentHelper = FragmentReplacer()

    /**
     * One instance for the activity's lifetime; it gets its activity reference in showHomeFragment
     * and decides back handling in onBackPressed.
     */
    private val homeFragment = HomeFragment()

    private var primaryAdFactory: StoreProvider? = null
    private var secondaryAdFactory: StoreProvider? = null
    /**
     * The tag showHomeFragment searches for; when a fragment carrying it is found, no new fragment
     * is placed.
     */
    private val homeTag = "Home"
    private var rewardedListener: AdRewardListener? = null
    private var interstitialListener: AdFullListener? = null
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * posted work runs on that thread's queue.
     */
    private val handler = Handler()
    /**
     * The fallback interstitial; its own listener destroys it and sets it back to null after an
     * error or a dismissal.
     */
    private var secondInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_main)
        // Must come before setupHeader, setupDrawer and scheduleUpdateScreen, which all read
        // userPrefs.
        userPrefs = AppPrefs.getInstance(this)
        setupHeader()
        StatusBarHelper().setTranslucentBars(this)
        // Must follow setupHeader because the drawer toggle uses toolbarHost's toolbar, and must
        // precede showHomeFragment, which closes drawerLayout with !!.
        setupDrawer()
        showHomeFragment()
        showRatingDialog()
        scheduleUpdateScreen()
    }

    private fun setupHeader() {
        toolbarHost = ToolbarHolder(this, false)
        toolbarHost!!.setTitle(R.string.s_app_name)
        val itemFactory = ToolbarItemFactory(tools)
        progressBar = itemFactory.addProgressBar(this, toolbarHost!!)
        tools.tintProgressBar(progressBar!!, R.color.c_p_progress_1)

        // addToolbarItem returns views that are used by index: element 0 is cast to the icon
        // ImageView and element 1 is hidden.
        val statusViews = itemFactory.addToolbarItem(
            this, toolbarHost!!, R.mipmap.i_net_active, R.string.s_app_name, null
        )
        // Starts with the active image; onNetworkStateChanged swaps its image and visibility
        // later.
        netStatusIcon = statusViews[0] as ImageView
        tools.tintImageRes(netStatusIcon!!, R.color.c_p_image_tint_1)
        statusViews[1].setVisibility(View.GONE)

        val shareViews = itemFactory.addToolbarItem(
            this, toolbarHost!!, R.mipmap.i_share, 0, null
        )
        shareIcon = shareViews[0] as ImageView
        tools.tintImageRes(shareIcon!!, R.color.c_p_image_tint_1)
        shareViews[1].setVisibility(View.GONE)
        shareIcon!!.setOnClickListener {
            ShareHelper().shareApp(
                this, R.string.s_choose_one, R.string.s_app_name,
                R.string.s_spin_win_earn_hash, R.string.s_share_content,
                R.string.s_download_now, R.string.s_app_link,
                "com.syvolor.spin.one", null
            )
        }

        // The promoted icon is added only when promoteVisible is true and checkAppAndPrompt
        // returns false for promotePackage; otherwise avatarView stays null.
        if (userPrefs.promoteVisible) {
            val updateHelper = AppUtils()
            if (!updateHelper.checkAppAndPrompt(this, userPrefs.promotePackage, "", false)) {
                val updateViews = itemFactory.addToolbarItem(this, toolbarHost!!, 0, 0, null)

                avatarView = updateViews[0] as ImageView
                updateViews[1].setVisibility(View.GONE)
                val avatarLoader = ImageLoader(this, R.drawable.i_loading)
                avatarLoader.loadImage(avatarView, userPrefs.promoteIcon)

                // Tapping the promoted icon opens the store listing for promotePackage.
                updateViews[0].setOnClickListener { StoreOpener().openPlayStoreListing(this, userPrefs.promotePackage) }
            }
        }
    }

    private fun showHomeFragment() {
        val fragManager = supportFragmentManager
        val existingFragment = fragManager.findFragmentByTag(homeTag)
        if (existingFragment != null) {
            drawerLayout!!.closeDrawers()
            return
        }
        homeFragment.setMainActivity(this)
        // Posted rather than run directly, so the replacement happens on a later pass of the
        // message loop, after closeDrawers and invalidateOptionsMenu below have already run.
        handler.post {
            fragmentHelper.replaceFragment(
                R.id.x_frame, supportFragmentManager, homeFragment, "", ""
            )
        }

        drawerLayout!!.closeDrawers()
        invalidateOptionsMenu()
    }

    /**
     * The icon is visible only while the network is unavailable. Going online hides it and resets
     * it to the active image, so it is correct the next time it is shown.
     */
    override fun onNetworkStateChanged(context: Context?, networkAvailable: Boolean) {
        if (networkAvailable) {
            netStatusIcon?.setVisibility(View.GONE)
            netStatusIcon?.setImageResource(R.mipmap.i_net_active)
        } else {
            netStatusIcon?.setImageResource(R.mipmap.i_net_inactive)
            netStatusIcon?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Runs on every onCreate. The setters come before applyColors, then build, then show; whether
     * the dialog actually appears is decided inside RatingDialog.
     */
    private fun showRatingDialog() {
        val dialogTop = RatingDialog(
            this, R.string.s_rating_message,
            R.string.s_later, R.string.s_already_done, R.string.s_sure
        )
        dialogTop.setStarCount(5)
        dialogTop.setupLayout()
        dialogTop.setBackgroundColor(R.color.c_white_1)
        dialogTop.setPositiveColor(R.color.c_red_6)
        dialogTop.setStarColor(R.color.c_red_6)
        dialogTop.setMessageColor(R.color.c_p_text_1)
        dialogTop.setButtonDrawable(R.drawable.d_button_3)
        dialogTop.setPositiveTextColor(R.color.c_white_1)
        dialogTop.setNegativeTextColor(R.color.c_white_1)
        dialogTop.setNeutralTextColor(R.color.c_white_1)
        dialogTop.applyColors()
        dialogTop.build()
        dialogTop.show()
    }

    private fun setupDrawer() {
        drawerLayout = findViewById(R.id.x_drawer)
        val navView = findViewById<NavigationView>(R.id.x_nav)
        val headerView = navView.getHeaderView(0)
        val closeIcon = headerView.findViewById<View>(R.id.x_back) as ImageView
        closeIcon.setImageResource(R.mipmap.i_back)
        headerView.setOnClickListener { drawerLayout!!.closeDrawers() }
        // Every id, including ones that match no branch, ends in headerView.performClick(). That
        // closes the drawer through the header listener, and returning true marks the item as
        // handled.
        navView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.getItemId()) {
                R.id.item_2 -> {
                    // Opens LaunchActivity on top, and this screen stays in the back stack because
                    // finish is false.
                    openActivity(
                        finish = false,
                        target = LaunchActivity::class.java
                    )
                }

                R.id.item_1 -> {
                    navigator.openNote(this)
                }

                R.id.item_3 -> {
                    storeOpener.openAppInStore(this, "com.syvolor.spin.one")
                }

                R.id.item_5 -> {
                    navigator.openAppUpdate(this)
                }

                R.id.item_6 -> {
                    navigator.openContact(this)
                }

                R.id.item_7 -> {
                    navigator.openAllApps(this)
                }

                R.id.item_8 -> {
                    tools.openUrl(this, userPrefs.privacyUrl)
                }

                R.id.item_9 -> {
                    tools.openUrl(this, userPrefs.termsUrl)
                }
            }
            headerView.performClick()
            true
        }
        // Both overrides only call super; the toggle ties the drawer to the toolbar's navigation
        // button, and syncState matches the icon to the drawer's current state.
        drawerToggle = object : ActionBarDrawerToggle(
            this, drawerLayout, toolbarHost!!.getToolbar(), R.string.s_openDrawer, R.string.s_closeDrawer
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }
        }
        drawerLayout!!.addDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
        val navMenu = navView.getMenu()
        val noteMenuItem = navMenu.findItem(R.id.item_1)
        // The note entry is shown only when faqEnabled is true.
        noteMenuItem.setVisible(userPrefs.faqEnabled)
        val updateMenuItem = navMenu.findItem(R.id.item_5)
        // Compares updateVersion with the literal "2.00n": equal gives the s_changes title,
        // anything else gives s_update. scheduleUpdateScreen uses the same test, reversed.
        updateMenuItem.setTitle(
            getString(
                if (userPrefs.updateVersion == "2.00n")
                    R.string.s_changes else R.string.s_update
            )
        )
    }

    private fun scheduleUpdateScreen() {
        // When updateVersion differs from "2.00n", the update screen opens 5000 ms after onCreate,
        // unless the activity is already finishing by then.
        if (userPrefs.updateVersion != "2.00n") {
            ViewUtils.runDelayed(
                object : Action {
                    override fun perform() {
                        if (!isFinishing()) {
                            navigator.openAppUpdate(this@MainActivity)
                        }
                    }
                },
                5000
            )
        }
    }

    /**
     * The primary and secondary factories matter only while prepareTimer still finds the matching
     * banner holder null.
     */
    fun setPrimaryAdFactory(factory: StoreProvider?) {
        this.primaryAdFactory = factory
    }

    fun setSecondaryAdFactory(factory: StoreProvider?) {
        this.secondaryAdFactory = factory
    }

    /**
     * While this listener is null, createInterstitialAd returns null without loading anything.
     */
    fun setInterstitialListener(listener: AdFullListener?) {
        this.interstitialListener = listener
    }

    fun setInterstitialAd(ad: InterstitialAd?) {
        this.interstitialAd = ad
    }

    /**
     * While this listener is null, createRewardedVideoAd returns null without loading anything.
     */
    fun setRewardedListener(listener: AdRewardListener?) {
        this.rewardedListener = listener
    }

    fun setRewardedVideoAd(ad: RewardedVideoAd?) {
        this.rewardedVideoAd = ad
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result for request 501 that carries data gets past this check; the
        // extras are read but not kept.
        if (resultCode == RESULT_OK && requestCode == 501 && data != null) {
            data.getExtras()
        }
    }

    override fun onBackPressed() {
        // When the start drawer is open, back closes it instead of leaving the screen.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawers()
        } else if (homeFragment.selectSecondTab()
        ) {
            // Reached only when selectSecondTab() returns true; a false result consumes the back
            // press with nothing else done here.
            super.onBackPressed()
        }
    }

    /**
     * Destroys both banners but keeps the references, so prepareTimer will not fetch new holders
     * afterwards.
     */
    override fun releaseAds() {
        if (topBannerAd != null) {
            topBannerAd!!.destroyAd()
        }
        if (bottomBannerAd != null) {
            bottomBannerAd!!.destroyAd()
        }
    }

    /**
     * Destroys both interstitials; interstitialAd keeps its reference, so getInterstitialAd can
     * still return the destroyed object.
     */
    override fun unregisterListeners() {
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        if (secondInterstitialAd != null) {
            secondInterstitialAd!!.destroy()
        }
    }

    override fun pauseAds() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd!!.destroy()
        }
    }

    /**
     * Each holder is fetched only while its field is null and its factory is set. For example, if
     * secondaryAdFactory is still null, bottomBannerAd stays null until a later call finds a
     * factory.
     */
    override fun prepareTimer() {
        if (topBannerAd == null && primaryAdFactory != null) {
            topBannerAd = primaryAdFactory!!.getStore()
        }
        if (bottomBannerAd == null && secondaryAdFactory != null) {
            bottomBannerAd = secondaryAdFactory!!.getStore()
        }
    }

    /**
     * The current interstitialAd is passed to doubleItem.canShow. When that passes and a listener
     * is set, a new ad is loaded, stored in interstitialAd and returned; otherwise the field is
     * left as it was and null is returned.
     */
    override fun createInterstitialAd(): InterstitialAd? {
        val doubleItem = userPrefs.doubleItem
        if (doubleItem.canShow(interstitialAd) && interstitialListener != null) {
            val id = doubleItem.placementId
            val testDeviceId = getString(R.string.s_ad_qa_or_prod)
            interstitialAd = AdLoader.loadInterstitial(
                id, testDeviceId, this, interstitialListener!!, "Main", "double_i_1", true
            )
            return interstitialAd
        }
        return null
    }

    /**
     * Same pattern as createInterstitialAd, using giftItem, rewardedListener and the gift_r_1
     * placement label.
     */
    override fun createRewardedVideoAd(): RewardedVideoAd? {
        val giftItem = userPrefs.giftItem
        if (giftItem.canShow(rewardedVideoAd) && rewardedListener != null) {
            val id = giftItem.placementId
            val testDeviceId = getString(R.string.s_ad_qa_or_prod)
            rewardedVideoAd = AdLoader.loadRewardedVideo(
                id, testDeviceId, this, rewardedListener!!, "Main", "gift_r_1", true
            )
            return rewardedVideoAd
        }
        return null
    }

    /**
     * When pointOne allows it, a 50-high banner is loaded into the top holder's body. An error or
     * a click calls pointOne.markNow(), and closing the ad hides the holder; when pointOne does
     * not allow it, the holder is simply hidden.
     */
    override fun onTimerFinished() {
        if (userPrefs.pointOne.canShow()) {
            topBannerAd!!.setAdView(
                AdLoader.loadBanner(
                    userPrefs.pointOne.placementId,
                    getString(R.string.s_ad_qa_or_prod), this, AdSize.BANNER_HEIGHT_50,
                    object : AdEvents {
                        override fun onAdError(errorCode: String, errorMessage: String) {
                            userPrefs.pointOne.markNow()
                        }

                        override fun onAdClicked() {
                            userPrefs.pointOne.markNow()
                        }

                        override fun onAdLoaded() {
                        }

                        override fun onAdClosed() {
                            topBannerAd?.setHidden(true)
                        }
                    }, topBannerAd!!.body, "Main", "point_s_1"
                )
            )
        } else {
            topBannerAd?.setHidden(true)
        }
    }

    /**
     * Mirror of onTimerFinished for the bottom holder, driven by spinOne and tagged spin_s_1.
     */
    override fun onRewardTimerFinished() {
        if (userPrefs.spinOne.canShow()) {
            bottomBannerAd!!.setAdView(
                AdLoader.loadBanner(
                    userPrefs.spinOne.placementId,
                    getString(R.string.s_ad_qa_or_prod), this, AdSize.BANNER_HEIGHT_50,
                    object : AdEvents {
                        override fun onAdError(errorCode: String, errorMessage: String) {
                            userPrefs.spinOne.markNow()
                        }

                        override fun onAdLoaded() {
                        }

                        override fun onAdClicked() {
                            userPrefs.spinOne.markNow()
                        }

                        override fun onAdClosed() {
                            bottomBannerAd?.setHidden(true)
                        }
                    }, bottomBannerAd!!.body, "Main", "spin_s_1"
                )
            )
        } else {
            bottomBannerAd?.setHidden(true)
        }
    }

    /**
     * Unlike the other loaders, this one needs no outside listener. Its inline listener records an
     * impression as false on error and true on click, and after an error or a dismissal it
     * destroys the ad and clears the field.
     */
    override fun createFallbackInterstitialAd(): InterstitialAd? {
        val congoItem = userPrefs.congoItem
        if (congoItem.canShow(secondInterstitialAd)) {
            val id = congoItem.placementId
            val testDeviceId = getString(R.string.s_ad_qa_or_prod)
            secondInterstitialAd = AdLoader.loadInterstitial(
                id, testDeviceId, this, object : AdFullListener {
                    override fun onAdError(errorCode: String, errorMessage: String) {
                        userPrefs.congoItem.recordImpression(false)
                        if (secondInterstitialAd != null) {
                            secondInterstitialAd!!.destroy()
                        }
                        secondInterstitialAd = null
                    }

                    override fun onAdClicked() {
                        userPrefs.congoItem.recordImpression(true)
                    }

                    override fun onAdClosed() {
                    }

                    override fun onAdDismissed() {
                        if (secondInterstitialAd != null) {
                            secondInterstitialAd!!.destroy()
                        }
                        secondInterstitialAd = null
                    }

                    override fun onAdLoaded() {
                    }

                    override fun onAdShown() {
                    }
                }, "Main", "congo_i_1"
            )
            return secondInterstitialAd
        }
        return null
    }

    /**
     * Returns the same ViewStyler instance as getPageStateHolder.
     */
    fun getPageState(): ViewStyler {
        return pageState
    }

    /**
     * Hands out the inherited tools object, the same one used here for tinting and opening URLs.
     */
    fun getAdHelper(): ViewUtils {
        return tools
    }

    fun getPageStateHolder(): ViewStyler {
        return pageState
    }

    fun getInterstitialAd(): InterstitialAd? {
        return interstitialAd
    }

    fun getRewardedVideoAd(): RewardedVideoAd? {
        return rewardedVideoAd
    }

    fun getProgressBar(): ProgressBar? {
        return progressBar
    }

    /**
     * Starts the target screen; with finish set this screen closes behind it.
     */
    private fun openActivity(finish: Boolean, target: Class<*>) {
        startActivity(Intent(this, target))
        if (finish) finish()
    }
}
