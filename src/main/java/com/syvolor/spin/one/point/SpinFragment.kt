/*
 * Runs a spin-the-wheel screen: once the layout is inflated it builds and styles its views,
 * rotates a wheel image on each play tap, and at the end of every turn credits the landed index as
 * points, shifts a four-slot history and may offer to double the win through an interstitial ad. A
 * host MainActivity, passed in through setActivityAndListener, supplies preferences, ad helpers, a
 * progress bar and ad objects, and nearly every method reads it with !!. A gift icon offers
 * rewarded videos for extra points, and a daily bonus dialog may open while the views are built.
 * Ad outcomes come back through three Action callbacks: grant the reward, hide the progress bar,
 * and report that no ad is available. The rewardEarned flag is shared between the gift dialog and
 * the rewarded listener, so a video closed before its reward rolls the gift counter back.
 */
package com.syvolor.spin.one.point

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.ads.frequency.BannerHolder
import app.ads.listener.AdFullListener
import app.ads.listener.AdRewardListener
import app.popup.SimpleDialog
import app.ui.fragment.LazyFragment
import app.ui.listener.Action
import app.util.ShareHelper
import app.kit.ui.util.SpinRotation
import com.syvolor.common.net.state.NetworkChecker
import com.syvolor.common.net.state.NetworkHelper
import com.syvolor.spin.one.R
import com.syvolor.spin.one.view.CongratsDialog
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.StoreProvider
import java.util.Random

/**
 * setActivityAndListener must run before onCreateView, because setupViews dereferences
 * mainActivity at once; loadData and releaseData are the LazyFragment hooks overridden at the end.
 */
class SpinFragment : LazyFragment() {

    /**
     * Keeps the wheel's angle between turns: advance moves it on, startAngle and endAngle feed
     * each RotateAnimation, and pickIndex after the turn gives the amount credited as points.
     */
    private val spinRotation = SpinRotation()

    /**
     * Assigned in onCreateView before setupViews runs, and every findViewById below reads it with
     * !!.
     */
    private var rootView: View? = null
    /**
     * Assigned in setupViews; updatePointsText checks isInitialized, so a refresh before the views
     * exist does nothing.
     */
    private lateinit var point: TextView
    private lateinit var arrow: ImageView
    private lateinit var spinner: ImageView
    private lateinit var spinBack: ImageView
    /**
     * Public; the redeem button routes to startSpin(true, false).
     */
    lateinit var redeem: Button
    /**
     * Public; its enabled state also serves as the busy flag that startSpin checks, since it is
     * off for the whole length of a turn.
     */
    lateinit var spin: Button
    private lateinit var gift: ImageView
    private lateinit var share: Button
    /**
     * Built in init and shared by every spin animation's end listener.
     */
    private val endCallback: Action
    private var mainActivity: MainActivity? = null
    /**
     * Used only by the congrats action, which switches the home screen to tab 0.
     */
    private var homeFragment: HomeFragment? = null
    // Set once the rewarded video has been watched to the end
    private var rewardEarned = false

    /**
     * The callback is built once, here, and reused for every spin. It reads spin, mainActivity and
     * spinRotation only when it runs, so they may still be unset at this point.
     */
    init {
        endCallback = createSpinEndCallback()
    }

    /**
     * Loops the gift icon: a bounce, then on its end a shake, then on the shake's end a fresh
     * call, so the chain runs until the host activity is gone or finishing. Each round loads new
     * Animation objects, and context!! throws if the fragment has detached by the time a bounce
     * ends.
     */
    private fun animateGift() {
        val bounceAnimation = AnimationUtils.loadAnimation(
            context!!, R.anim.a_bounce
        )
        bounceAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                val shakeAnimation = AnimationUtils.loadAnimation(
                    context!!, R.anim.a_shake_2
                )
                shakeAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        val activity = activity
                        // Without this check the loop would keep restarting on a view whose
                        // activity is closing.
                        if (activity != null && !activity.isFinishing) {
                            animateGift()
                        }
                    }
                })
                val activity = activity
                // The same guard before the shake, so a host that finishes mid-bounce stops the
                // chain here.
                if (activity != null && !activity.isFinishing) {
                    gift.startAnimation(shakeAnimation)
                }
            }
        })
        gift.startAnimation(bounceAnimation)
    }

    /**
     * Shows the daily bonus only when dailyRewardEnabled and hasDailyReward() hold. Any exception
     * skips the dialog without changing state.
     */
    private fun showDailyRewardDialog() {
        try {
            val activity = mainActivity ?: return
            val userPrefs = activity.userPrefs
            if (!userPrefs.dailyRewardEnabled || !userPrefs.hasDailyReward()) {
                return
            }
            // The ad helper is reused for inflating, sizing, colouring and animating the dialog's
            // parts.
            val viewHelper = activity.getAdHelper()
            // nextInt(limit) gives 0 up to limit - 1, so a dailyRewardLimit of 10 yields 0..9.
            // A limit of zero or less throws, and the catch below swallows it.
            val bonus = Random().nextInt(userPrefs.dailyRewardLimit)
            // Returning here comes after the bonus is drawn but before anything is shown, so the
            // daily flag stays set and the bonus is offered again later.
            val hostActivity = getActivity() ?: return
            // The positive action credits the drawn bonus only when the user taps it; the negative
            // button is hidden below, so no second choice is shown.
            val dialog = SimpleDialog(
                hostActivity,
                object : Action {
                    override fun perform() {
                        userPrefs.addPoints(bonus)
                    }
                }, null, R.string.s_your_daily_reward,
                R.string.s_cancel, R.string.s_add_to_your_points_collection, viewHelper
            )
            dialog.show()
            val bodyLayout = dialog.body
            // A null context at this point leaves the dialog open without its image and styling,
            // and skips the flag reset at the end.
            val context = context ?: return
            val imageView = viewHelper.inflateView(
                context, R.layout.l_control_imageview, bodyLayout
            ) as ImageView
            bodyLayout.addView(imageView)
            val imageSize = viewHelper.getDimensionPixels(context, R.dimen.dimen_140_dp)
            imageView.setLayoutParams(LinearLayout.LayoutParams(imageSize, imageSize))
            val bottomMargin = viewHelper.getDimensionPixels(context, R.dimen.dimen_20_negative_dp)
            viewHelper.setBottomMargin(imageView, bottomMargin)
            imageView.setImageResource(R.drawable.i_bag)
            dialog.negative.setVisibility(View.GONE)
            val title = getString(R.string.s_your_daily_reward)
            // The X in the resource text becomes the bold bonus; for a bonus of 7 the second line
            // reads with <b>7</b>, below the title and a line break.
            viewHelper.setHtmlText(
                dialog.titleTv,
                title + "<br />" + getString(R.string.s_you_have_got_x_points_today)
                    .replace("X", "<b>" + bonus.toString() + "</b>")
            )
            viewHelper.setLayoutSize(
                viewHelper.getDimensionPixels(context, R.dimen.dimen_50_dp),
                ViewGroup.LayoutParams.MATCH_PARENT,
                dialog.positive
            )
            viewHelper.setTextColorRes(dialog.positive, R.color.c_white_1)
            dialog.positive
                .setBackgroundResource(R.drawable.d_button_3)
            // Receives the same drawable already set on the line before, plus white as a colour
            // value.
            activity.getPageState().applyBackground(
                dialog.positive,
                0,
                ContextCompat.getColor(context, R.color.c_white_1),
                R.drawable.d_button_3
            )
            viewHelper.animateView(imageView, R.anim.a_wobble)
            // Cleared last, after the dialog is built, whichever button the user later taps; an
            // exception before this point leaves the bonus to be offered again.
            userPrefs.setDailyReward(false)
        } catch (th: Exception) {
            // A failing reward dialog is skipped silently
        }
    }

    /**
     * Hides the gift when giftItem.canShow() is false; otherwise starts the animation loop and
     * wires a click that opens an offer to watch a rewarded video.
     */
    private fun updateGiftVisibility() {
        val activity = mainActivity!!
        if (!activity.userPrefs.giftItem.canShow()) {
            gift.setVisibility(View.GONE)
            return
        }
        gift.setImageResource(R.mipmap.i_gift)
        animateGift()
        gift.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The connection check comes first, so no dialog opens while offline.
                if (!NetworkChecker.checkConnection(requireActivity(), true)) {
                    return
                }
                // Kept in a nullable var so the negative action can dismiss it and null it out;
                // shownDialog keeps a non-null reference for the no-ad callback.
                var dialog: SimpleDialog? = null
                dialog = SimpleDialog(context!!, null, object : Action {
                    override fun perform() {
                        if (dialog != null) {
                            dialog!!.dismiss()
                            dialog = null
                        }
                    }
                }, R.string.s_collect_x_extra_points_by_watching_a_video_ad,
                    R.string.s_no, R.string.s_yes_play_ad, mainActivity!!.getAdHelper())
                val shownDialog = dialog!!
                dialog!!.show()
                dialog!!.setBackCancelable(false)
                dialog!!.backgroundView.setBackgroundColor(
                    ContextCompat.getColor(
                        dialog!!.backgroundView.getContext(),
                        R.color.c_red_4
                    )
                )
                mainActivity!!.getAdHelper().setTextColorRes(dialog!!.titleTv, R.color.c_white_1)
                mainActivity!!.getAdHelper().setTextColorRes(
                    dialog!!.negative,
                    R.color.c_white_1
                )
                mainActivity!!.getAdHelper().setTextColorRes(
                    dialog!!.positive,
                    R.color.c_white_1
                )
                val progressBar = mainActivity!!.getAdHelper().inflateView(
                    dialog!!.body.getContext(),
                    R.layout.l_control_progress, dialog!!.body
                ) as ProgressBar
                progressBar.setVisibility(View.INVISIBLE)
                dialog!!.body.addView(progressBar)
                mainActivity!!.getAdHelper().tintProgressBar(progressBar, R.color.c_white_1)
                mainActivity!!.getAdHelper().setGravityParams(progressBar, Gravity.CENTER_HORIZONTAL)
                val activity = mainActivity!!
                val giftItem = activity.userPrefs.giftItem
                // This overload, given the current rewarded ad, picks between the no-ad text with
                // the remaining count and the watch offer.
                if (!giftItem.canShow(activity.getRewardedVideoAd())) {
                    setNoAdDialogWithCount(dialog!!)
                } else {
                    // The offered amount is (getMaxCounter() + 1) * giftReward; a counter of 2 and
                    // a reward of 10 shows 30.
                    setWatchVideoDialog(
                        dialog!!,
                        ((giftItem.getMaxCounter() + 1) * mainActivity!!.userPrefs.giftReward).toString()

                    )
                    dialog!!.positive.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            progressBar.setVisibility(View.VISIBLE)
                            // Reset before each request so onRewardDismissed can tell a finished
                            // video from one closed early.
                            rewardEarned = false
                            showRewardedAd(object : Action {
                                override fun perform() {
                                    // Credits getMaxCounter() * giftReward as read when the reward
                                    // fires; a counter of 3 and a reward of 10 adds 30.
                                    mainActivity!!.userPrefs.addPoints(
                                        mainActivity!!.userPrefs.giftItem
                                            .getMaxCounter() * mainActivity!!.userPrefs.giftReward
                                    )
                                    // dialog is null once the user has pressed the negative
                                    // button, and then the text is not refreshed.
                                    if (dialog != null) {
                                        if (!mainActivity!!.userPrefs.giftItem.canShow()
                                        ) {
                                            setNoAdDialogWithCount(dialog!!)
                                        } else {
                                            val counter: Int =
                                                mainActivity!!.userPrefs.giftItem
                                                    .getMaxCounter() + 1
                                            setWatchVideoDialog(
                                                dialog!!,
                                                (counter * mainActivity!!.userPrefs.giftReward).toString()
                                            )
                                        }
                                    }
                                }
                            }, object : Action {
                                override fun perform() {
                                    if (progressBar.getVisibility() != View.INVISIBLE) {
                                        progressBar.setVisibility(View.INVISIBLE)
                                    }
                                }
                            }, object : Action {
                                override fun perform() {
                                    // Uses shownDialog because dialog may already have been set to
                                    // null.
                                    setNoAdDialog(shownDialog)
                                }
                            })
                        }
                    })
                }
            }
        })
    }

    /**
     * Runs from onCreateView right after inflation: it registers the banner factory, starts the
     * reward timer, finds and styles views, wires listeners, and only then opens the daily dialog
     * and sets up the gift, which both need the views.
     */
    private fun setupViews() {
        // The factory looks up x_ad_body_1 through rootView when getStore is called, not when it
        // is registered.
        mainActivity!!.setSecondaryAdFactory(object : StoreProvider {
            override fun getStore(): BannerHolder {
                val holder = BannerHolder(
                    rootView!!.findViewById<View>(R.id.x_ad_body_1),
                    mainActivity!!.getAdHelper()
                )
                holder.resizeToSmall(true, false)
                return holder
            }
        })
        // The timer is seeded from the spinOne saved counter and interval before prepareTimer
        // runs.
        mainActivity!!.startRewardTimer(
            mainActivity!!.userPrefs.spinOne.getSavedCounter(),
            mainActivity!!.userPrefs.spinOne.intervalMillis
        )
        mainActivity!!.prepareTimer()
        gift = rootView!!.findViewById(R.id.x_gift)
        spin = rootView!!.findViewById(R.id.x_spin)
        share = rootView!!.findViewById(R.id.x_share)
        redeem = rootView!!.findViewById(R.id.x_redeem)
        point = rootView!!.findViewById(R.id.x_amount)
        arrow = rootView!!.findViewById(R.id.x_arrow)
        spinner = rootView!!.findViewById(R.id.x_spinner)
        spinBack = rootView!!.findViewById(R.id.x_spin_back)
        mainActivity!!.getAdHelper().setBackgroundRes(point, R.drawable.d_button_2)
        mainActivity!!.getAdHelper().setBackgroundRes(spin, R.drawable.d_button_1)
        arrow.setImageResource(R.mipmap.i_down_arrow)
        spinner.setImageResource(R.drawable.i_spinner)
        spin.setText(R.string.s_play)
        mainActivity!!.getAdHelper().setTextColorRes(spin, R.color.c_white_1)
        mainActivity!!.getAdHelper().setTextGravity(point, Gravity.CENTER)
        mainActivity!!.getAdHelper().setTextColorRes(point, R.color.c_red_6)
        mainActivity!!.getAdHelper().setPaddingTop(
            point,
            mainActivity!!.getAdHelper().getDimensionPixels(
                point.getContext(),
                R.dimen.dimen_5_dp
            )
        )
        mainActivity!!.getAdHelper().setPaddingBottom(
            point,
            mainActivity!!.getAdHelper().getDimensionPixels(
                point.getContext(),
                R.dimen.dimen_5_dp
            )
        )
        mainActivity!!.getAdHelper().tintImageRes(arrow, R.color.c_p_image_tint_1)
        spinBack.setImageResource(R.drawable.i_play_1)
        redeem.setText(R.string.s_won)
        mainActivity!!.getAdHelper().setTextColorRes(redeem, R.color.c_white_1)
        redeem.setBackgroundResource(R.drawable.d_button_3)
        // Shows the congrats dialog when no points remain, otherwise a toast with the count still
        // needed.
        redeem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startSpin(true, false)
            }
        })
        mainActivity!!.getPageState().applyBackground(
            redeem,
            0,
            ContextCompat.getColor(mainActivity!!, R.color.c_white_1),
            R.drawable.d_button_3
        )
        setupSpinButton()
        share.setText(R.string.s_share)
        mainActivity!!.getAdHelper().setTextColorRes(share, R.color.c_white_1)
        mainActivity!!.getPageState().applyBackground(
            share,
            0,
            ContextCompat.getColor(context!!, R.color.c_white_1),
            R.drawable.d_button_3
        )
        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ShareHelper().shareApp(
                    context!!, R.string.s_choose_one, R.string.s_app_name,
                    R.string.s_spin_win_earn_hash, R.string.s_share_content,
                    R.string.s_download_now, R.string.s_app_link, "com.syvolor.spin.one", null
                )
            }
        })
        // Any exception in the daily dialog is caught inside it, so the gift setup on the next
        // line still runs.
        showDailyRewardDialog()
        updateGiftVisibility()
    }

    /**
     * Installs a fresh listener on the host before requesting, replacing the last one. The reward
     * fires in onAdShown, so points are granted as soon as the ad appears. Errors record a failed
     * impression, report no ad, and destroy and clear the ad; a dismissal also clears it.
     */
    private fun showInterstitialAd(onReward: Action, hideProgress: Action, onNoAd: Action) {
        mainActivity!!.setInterstitialListener(object : AdFullListener {
            override fun onAdLoaded() {
                hideProgress.perform()
            }

            override fun onAdError(errorCode: String, errorMessage: String) {
                mainActivity!!.userPrefs.doubleItem.recordImpression(false)
                hideProgress.perform()
                onNoAd.perform()
                // Destroying and nulling the ad means the next request loads a new one.
                mainActivity!!.getInterstitialAd()?.destroy()
                mainActivity!!.setInterstitialAd(null)
            }

            override fun onAdClicked() {
                mainActivity!!.userPrefs.doubleItem.recordImpression(true)
                hideProgress.perform()
            }

            override fun onAdClosed() {
            }

            override fun onAdShown() {
                hideProgress.perform()
                onReward.perform()
            }

            override fun onAdDismissed() {
                mainActivity!!.getInterstitialAd()?.destroy()
                mainActivity!!.setInterstitialAd(null)
            }
        })
        mainActivity!!.requestInterstitial(mainActivity!!.userPrefs.doubleItem)
    }

    /**
     * Same pattern as showInterstitialAd for the gift item, with onRewardShown granting the reward
     * and a dismissal checking rewardEarned first.
     */
    private fun showRewardedAd(onReward: Action, hideProgress: Action, onNoAd: Action) {
        mainActivity!!.setRewardedListener(object : AdRewardListener {
            override fun onAdLoaded() {
                hideProgress.perform()
            }

            override fun onAdError(errorCode: String, errorMessage: String) {
                mainActivity!!.userPrefs.giftItem.recordImpression(false)
                hideProgress.perform()
                onNoAd.perform()
                mainActivity!!.getRewardedVideoAd()?.destroy()
                mainActivity!!.setRewardedVideoAd(null)
            }

            override fun onAdClicked() {
                mainActivity!!.userPrefs.giftItem.recordImpression(true)
                hideProgress.perform()
            }

            override fun onAdClosed() {
            }

            override fun onRewardShown() {
                // Set before onReward so the later dismissal knows the reward was granted.
                rewardEarned = true
                hideProgress.perform()
                onReward.perform()
            }

            override fun onRewardDismissed() {
                // A video closed before its reward counts as a failed impression and the gift
                // counter is rolled back.
                if (!rewardEarned) {
                    mainActivity!!.userPrefs.giftItem.recordImpression(false)
                    mainActivity!!.userPrefs.giftItem.rollbackMaxCounter()
                }
                hideProgress.perform()
                mainActivity!!.getRewardedVideoAd()?.destroy()
                mainActivity!!.setRewardedVideoAd(null)
            }
        })
        mainActivity!!.requestRewardedVideo(mainActivity!!.userPrefs.giftItem)
    }

    /**
     * A tap is refused offline or while the host progress bar is visible; otherwise the wheel
     * turns around its own centre. The button is disabled when the animation starts and re-enabled
     * by endCallback.
     */
    private fun setupSpinButton() {
        spin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!NetworkHelper.isNetworkAvailable(context!!)) {
                    Toast.makeText(context, R.string.s_no_internet, Toast.LENGTH_SHORT).show()
                    return
                }
                if (mainActivity!!.getProgressBar()!!.getVisibility() == View.VISIBLE) {
                    Toast.makeText(context, R.string.s_please_wait, Toast.LENGTH_SHORT).show()
                    return
                }
                // Called before the angles are read, so this turn's start and end come from the
                // updated rotation state.
                spinRotation.advance()
                val spinAnimation = RotateAnimation(
                    spinRotation.startAngle(),
                    spinRotation.endAngle(), Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                // The duration is spinDurationSec seconds. For example, 5 gives a 5000 ms turn.
                spinAnimation.duration = mainActivity!!.userPrefs.spinDurationSec.toLong() * 1000
                // Keeps the wheel at its end angle after the animation instead of snapping back to
                // where it started.
                spinAnimation.fillAfter = true
                // The wheel slows to a stop instead of halting at full speed.
                spinAnimation.interpolator = DecelerateInterpolator()
                spinAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        spin.isEnabled = false
                    }

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        endCallback.perform()
                    }
                })
                spinner.startAnimation(spinAnimation)
                // Refreshed at tap time, before any points are added; endCallback refreshes it
                // again after crediting.
                updatePointsText()
            }
        })
    }

    /**
     * Turns an open offer into a notice: new title, positive hidden (INVISIBLE keeps its space),
     * and the negative relabelled Back, still running its dismiss action.
     */
    private fun setNoAdDialog(dialog: SimpleDialog) {
        dialog.titleTv
            .setText(getString(R.string.s_no_ad_available_try_again_later))
        dialog.positive.setVisibility(View.INVISIBLE)
        dialog.negative.setText(getString(R.string.s_back))
    }

    /**
     * The points are parsed back to Int and doubled; "7" shows 7 and a bold, underlined 14.
     * Callers pass Int.toString, so the parse succeeds.
     */
    private fun setDoubleUpText(dialog: SimpleDialog, points: String) {
        mainActivity!!.getAdHelper().setHtmlText(
            dialog.titleTv, String.format(
                getString(R.string.s_do_you_wish_to_double_up),
                points,
                "<b>" + "<u>" + (points.toInt() * 2).toString() + "</u>" + "</b>"
            )
        )
    }

    /**
     * Like setNoAdDialog, with the remaining-ads line added to the title.
     */
    private fun setNoAdDialogWithCount(dialog: SimpleDialog) {
        dialog.titleTv.setText(
            getString(R.string.s_no_ad_available_try_again_later) + "\n" +
                    getRemainingAdText()
        )
        dialog.positive.setVisibility(View.INVISIBLE)
        dialog.negative.setText(getString(R.string.s_back))
    }

    /**
     * Fills the resource's placeholder with the bold, underlined points and appends the
     * remaining-ads line after a break.
     */
    private fun setWatchVideoDialog(dialog: SimpleDialog, points: String) {
        mainActivity!!.getAdHelper().setHtmlText(
            dialog.titleTv,
            String.format(
                getString(R.string.s_collect_x_extra_points_by_watching_a_video_ad),
                "<b>" + "<u>" + points + "</u>" + "</b>"
            ) + "<br />" + getRemainingAdText()
        )
    }

    /**
     * Opens only when doubleItem.canShow accepts the current interstitial. If the user accepts and
     * the ad is shown, the spin's points are added once more, history slot 0 becomes double the
     * win, and the dialog closes.
     */
    private fun showDoubleUpDialog(points: Int) {
        val item = mainActivity!!.userPrefs.doubleItem
        if (!item.canShow(mainActivity!!.getInterstitialAd())
        ) {
            return
        }

        var dialog: SimpleDialog? = null
        dialog = SimpleDialog(
            context!!, null, object : Action {
                override fun perform() {
                    if (dialog != null) {
                        dialog!!.dismiss()
                        dialog = null
                    }
                }
            }, R.string.s_do_you_wish_to_double_up,
            R.string.s_no, R.string.s_yes_play_ad, mainActivity!!.getAdHelper()
        )
        val shownDialog = dialog!!
        dialog!!.show()
        dialog!!.setBackCancelable(false)
        dialog!!.backgroundView.setBackgroundColor(
            ContextCompat.getColor(
                dialog!!.backgroundView.getContext(),
                R.color.c_red_4
            )
        )
        mainActivity!!.getAdHelper().setTextColorRes(dialog!!.titleTv, R.color.c_white_1)
        mainActivity!!.getAdHelper().setTextColorRes(
            dialog!!.negative,
            R.color.c_white_1
        )
        mainActivity!!.getAdHelper().setTextColorRes(
            dialog!!.positive,
            R.color.c_white_1
        )
        val progressBar = mainActivity!!.getAdHelper().inflateView(
            dialog!!.body.getContext(),
            R.layout.l_control_progress, dialog!!.body
        ) as ProgressBar
        progressBar.setVisibility(View.INVISIBLE)
        dialog!!.body.addView(progressBar)
        mainActivity!!.getAdHelper().tintProgressBar(progressBar, R.color.c_white_1)
        mainActivity!!.getAdHelper().setGravityParams(progressBar, Gravity.CENTER_HORIZONTAL)
        setDoubleUpText(dialog!!, points.toString())
        dialog!!.positive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                progressBar.setVisibility(View.VISIBLE)
                showInterstitialAd(object : Action {
                    override fun perform() {
                        // The end callback already added these points once, so together the win
                        // counts twice: landing on 7 adds 7 there and 7 here, and slot 0 becomes
                        // 14.
                        mainActivity!!.userPrefs.addPoints(points)
                        mainActivity!!.userPrefs.setHistory(
                            points * 2,
                            0
                        )
                        updatePointsText()
                        shownDialog.dismiss()
                        // With both flags false this only acts when no points remain, showing the
                        // congrats dialog.
                        startSpin(false, false)
                    }
                }, object : Action {
                    override fun perform() {
                        if (progressBar.getVisibility() != View.INVISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE)
                        }
                    }
                }, object : Action {
                    override fun perform() {
                        setNoAdDialog(shownDialog)
                    }
                })
            }
        })
    }

    /**
     * Remaining ads are totalLimit minus getMaxCounter, held at zero or above: 5 and 3 give 2, 5
     * and 6 give 0.
     */
    private fun getRemainingAdText(): String {
        val remaining = mainActivity!!.userPrefs.giftItem.totalLimit -
                mainActivity!!.userPrefs.giftItem.getMaxCounter()
        return getString(R.string.s_ad_remaining) + " " + (if (remaining >= 0) remaining else 0)
    }

    /**
     * Renders the remaining points in bold followed by the to-win text; it does nothing until both
     * the host and the point view exist.
     */
    private fun updatePointsText() {
        val mainAct = mainActivity
        if (mainAct != null && this::point.isInitialized) {
            mainAct.getAdHelper().setHtmlText(
                point,
                "<b>" + mainActivity!!.userPrefs.remainingPoints + "</b>" + " " + getString(
                    R.string.s_to_win
                )
            )
        }
    }

    /**
     * Runs at the end of every spin animation. It re-enables the button first, so startSpin's
     * enabled check passes. With a connection it credits pickIndex, counts the spin, shifts the
     * history and offers the double-up; without one it only shows a toast, and no points are
     * credited for that turn.
     */
    private fun createSpinEndCallback(): Action {
        return object : Action {
            override fun perform() {
                spin.isEnabled = true
                if (NetworkHelper.isNetworkAvailable(mainActivity!!)) {
                    val mainActivity = mainActivity
                    if (mainActivity != null) {
                        val userPrefs = mainActivity.userPrefs
                        if (userPrefs != null) {
                            val pickIndex = spinRotation.pickIndex()
                            // The spin is counted and its points added before the text refresh, so
                            // the display already includes this turn.
                            userPrefs.incrementSpinCount()
                            userPrefs.addPoints(pickIndex)
                            updatePointsText()
                            // Shifting oldest first keeps every value: history [5,3,8,2] with a
                            // pick of 4 becomes [4,5,3,8]; writing slot 0 first would overwrite 5
                            // before it moved.
                            userPrefs.setHistory(userPrefs.getHistory(2), 3)
                            userPrefs.setHistory(userPrefs.getHistory(1), 2)
                            userPrefs.setHistory(userPrefs.getHistory(0), 1)
                            userPrefs.setHistory(pickIndex, 0)
                            // The doubleup flag offers to double the win just stored in slot 0,
                            // unless no points remain, in which case congrats is shown instead.
                            startSpin(false, true)
                        }
                    }
                } else {
                    Toast.makeText(
                        context, R.string.s_please_check_your_net_connection_and_try_again,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Guards run in order: connection, spin enabled (not mid-turn), host progress bar hidden. When
     * none block, zero remaining points always opens the congrats dialog, ahead of either flag.
     */
    fun startSpin(redeem: Boolean, doubleup: Boolean) {
        if (!NetworkChecker.checkConnection(requireActivity(), true)) {
            return
        }
        if (!spin.isEnabled) {
            return
        }
        if (mainActivity!!.getProgressBar()!!.getVisibility() != View.VISIBLE) {
            if (mainActivity!!.userPrefs.remainingPoints == 0) {
                // Its action resets the point count and returns the home screen to tab 0.
                CongratsDialog(
                    mainActivity!!, object : Action {
                        override fun perform() {
                            mainActivity!!.userPrefs.resetPointCount()
                            homeFragment!!.selectTab(0)
                        }
                    }
                ).show()
                // A fallback interstitial is requested for the congratulations item right after
                // the dialog opens.
                mainActivity!!.requestFallbackInterstitial(mainActivity!!.userPrefs.congoItem)
            } else if (redeem) {
                // The X in the text becomes the remaining count; 12 remaining shows 12.
                Toast.makeText(
                    context,
                    getString(R.string.s_need_atleast_x_spin_to_won).replace(
                        "X",
                        mainActivity!!.userPrefs.remainingPoints.toString()
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (doubleup) {
                // Slot 0 holds the value the end callback just wrote, so the offer covers the
                // latest win.
                showDoubleUpDialog(mainActivity!!.userPrefs.getHistory(0))
            }
        }
    }

    /**
     * Stores the host and the home listener; a null activity makes the later !! reads throw.
     */
    fun setActivityAndListener(activity: MainActivity?, listener: HomeFragment) {
        mainActivity = activity
        homeFragment = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, and stored before setupViews reads it.
        rootView = inflater.inflate(R.layout.l_spin, container, false)
        setupViews()
        return rootView
    }

    override fun loadData() {
        // Refreshes the points text when the lazy load hook fires.
        updatePointsText()
    }

    override fun releaseData() {

    }

    override fun onResume() {
        // Runs on every resume, so points changed elsewhere show when the user returns.
        updatePointsText()
        super.onResume()
    }
}
