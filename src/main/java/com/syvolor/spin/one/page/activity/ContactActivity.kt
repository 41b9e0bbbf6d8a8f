/*
 * Lets the user write a subject and a message and hands them to MailSender, with the subject
 * prefixed by the app name and the message followed by device details, while a 50-high banner
 * appears at the bottom of the flow. onCreate loads AppPrefs, starts the ad timer from mailItem's
 * saved counter and interval, then builds the toolbar, the two input fields and the send button.
 * prepareTimer creates the banner holder and onTimerFinished either loads a banner into it or
 * hides it, so the holder must exist before the timer finishes. Interstitial and rewarded ads are
 * switched off here.
 */
package com.syvolor.spin.one.page.activity

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.ads.frequency.AdActivity
import app.ads.frequency.BannerHolder
import app.ads.listener.AdEvents
import app.ads.AdLoader
import app.ui.style.ViewStyler
import app.ui.toolbar.ToolbarHolder
import app.util.AppUtils
import app.ui.util.MailSender
import app.util.StatusBarHelper
import com.syvolor.spin.one.R
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.ui.TitledEditHolder
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

class ContactActivity : AdActivity() {
    private lateinit var appData:AppPrefs
    private lateinit var toolbar: ToolbarHolder
    private lateinit var sub: TitledEditHolder
    private lateinit var body: TitledEditHolder
    private lateinit var button: Button
    /**
     * Null until prepareTimer runs, so releaseAds uses a safe call and still works if no holder
     * was ever made.
     */
    private var adHolder: BannerHolder? = null
    override fun releaseAds() {
        adHolder?.destroyAd()
    }

    override fun prepareTimer() {
        adHolder = BannerHolder(findViewById(R.id.x_ad_body_1),tools).apply {
            resizeToSmall(true,false)
        }
    }

    /**
     * All three factories return null, so the only ad on this screen is the banner.
     */
    override fun createInterstitialAd(): InterstitialAd? = null
    override fun createFallbackInterstitialAd(): InterstitialAd? = null
    override fun createRewardedVideoAd(): RewardedVideoAd? = null

    override fun onTimerFinished() {
        // When mailItem refuses to show, the holder is hidden rather than left empty.
        if(appData.mailItem.canShow())
            // The !! throws if prepareTimer has not created the holder yet; the banner is drawn
            // into adHolder.body at BANNER_HEIGHT_50.
            adHolder!!.setAdView(AdLoader.loadBanner(appData.mailItem.placementId,
                getString(R.string.s_ad_qa_or_prod),
                this,
                AdSize.BANNER_HEIGHT_50,
                object :AdEvents{
                    override fun onAdLoaded() {}

                    // A failed load and a click both call markNow on mailItem, the same object
                    // whose canShow gates the next load.
                    override fun onAdError(errorCode: String, errorMessage: String) {
                        appData.mailItem.markNow()
                    }

                    override fun onAdClicked() {
                        appData.mailItem.markNow()
                    }

                    // Closing the ad hides the whole holder, not just the ad view.
                    override fun onAdClosed() {
                        adHolder?.setHidden(true)
                    }
                },adHolder!!.body,"Contact","mail_s_1"))
        else
            adHolder?.setHidden(true)
    }

    override fun onRewardTimerFinished() {
    }

    override fun onNetworkStateChanged(context: Context?, hasConnection: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_mail)
        StatusBarHelper().setTranslucentBars(this)
        // appData must be set before startTimer, because timer callbacks read the lateinit field
        // and would throw if it were still unset.
        appData = AppPrefs.getInstance(this)
        startTimer(appData.mailItem.getSavedCounter(), appData.mailItem.intervalMillis)
        toolbar = ToolbarHolder(this,true).apply {
            setTitle(R.string.s_contact)
        }
        button = findViewById(R.id.x_btn)
        sub = TitledEditHolder(findViewById(R.id.x_subject),tools)
        body = TitledEditHolder(findViewById(R.id.x_body),tools)

        sub.apply {
            title.setText(R.string.s_subject)
            content.setHint(R.string.s_type)
            // Int.MAX_VALUE is passed as the limit, so the subject field gets no practical length
            // cap.
            tools.setMaxLength(content,Int.MAX_VALUE)
            tools.setTextColorRes(title,R.color.c_white_1)
            tools.setHintColor(title,R.color.c_s_white_1)
            tools.setTextColorRes(content,R.color.c_white_1)
            tools.setHintColor(content,R.color.c_s_white_1)
            root.setBackgroundColor(ContextCompat.getColor(this@ContactActivity,R.color.c_l_transparent_3))
        }
        body.apply {
            content.setHint(R.string.s_type)
            title.setText(R.string.s_body)
            tools.setTextColorRes(title,R.color.c_white_1)
            tools.setHintColor(title,R.color.c_s_white_1)
            tools.setTextColorRes(content,R.color.c_white_1)
            tools.setHintColor(content,R.color.c_s_white_1)
            root.setBackgroundColor(ContextCompat.getColor(this@ContactActivity,R.color.c_l_transparent_3))
            tools.setMaxLength(content,Int.MAX_VALUE)
            // Multi-line text input, a 150 dp minimum height and top-start gravity make the body a
            // tall box where typing starts in its top corner instead of its vertical centre.
            content.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            tools.setMinHeightFromDimen(content,R.dimen.dimen_150_dp)
            tools.setTextGravity(content, Gravity.TOP or Gravity.START)
        }
        val styler = ViewStyler()
        button.apply {
            setText(R.string.s_send)
            setBackgroundResource(R.drawable.d_button_3)
            styler.applyBackground(this,0,ContextCompat.getColor(this@ContactActivity, R.color.c_red_9), R.drawable.d_button_3)
            setOnClickListener {
                val subjectTxt = sub.content.text.toString()
                // The subject is checked before the body, and a blank or whitespace-only value
                // shows a toast and stops the send; both checks use the same message.
                if (subjectTxt.trim() == "") {
                    Toast.makeText(
                        this@ContactActivity,
                        R.string.s_please_enter_body_and_sub,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                val mailTxt = body.content.text.toString()
                if (mailTxt.trim() == "") {
                    Toast.makeText(
                        this@ContactActivity,
                        R.string.s_please_enter_body_and_sub,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // Both fields are trimmed again here, so with app name "A" and subject "  hi " the
                // subject becomes "A: hi"; the body is followed by five newline characters, which
                // leave four blank lines, and then the device info.
                MailSender().sendMail(this@ContactActivity,
                    getString(R.string.s_mail),
                    "${getString(R.string.s_app_name)}: ${sub.content.text.toString().trim()}",
                    "${body.content.text.toString().trim()}\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            AppUtils().getDeviceInfo(tools, this@ContactActivity)
                )
            }
        }

    }
    override fun unregisterListeners() {}

    /**
     * Menu handling is delegated to the toolbar holder, and its Boolean tells the system whether
     * the item was consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return toolbar.onMenuItemSelected(item)
    }

    override fun pauseAds() {

    }

}
