/*
 * Base for activities that schedule two ad callbacks, a general timer and a reward timer, each
 * measured from a saved millisecond stamp against an interval. Each start method first calls
 * prepareTimer. It then either runs its task at once, when the interval is due, or posts it on a
 * Handler made only when needed. The task runs on the UI thread and, only with a connection, calls
 * the subclass hook and clears itself. The request methods likewise check connectivity before they
 * advance a frequency counter and create an ad.
 */
package app.ads.frequency

import android.os.Bundle
import android.os.Handler
import app.ui.base.NetworkAwareActivity
import com.syvolor.common.net.state.NetworkChecker
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd

/**
 * Base activity that schedules ad timers; ad/timer teardown runs before
 * the superclass's onDestroy.
 */
abstract class AdActivity : NetworkAwareActivity() {
    /**
     * Stays null until a delay has to be posted, and is reset to null when the task fires or the
     * activity is destroyed, so removeCallbacks targets the handler holding the task.
     */
    private var timerHandler: Handler? = null
    private var timerTask: Runnable? = null
    private var rewardHandler: Handler? = null
    private var rewardTask: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        skipNextNetworkCheck()
        super.onCreate(savedInstanceState)
    }

    /**
     * Tasks are cancelled after listeners are unregistered and before releaseAds, so no queued
     * runnable can call onTimerFinished or onRewardTimerFinished on released ads.
     */
    override fun onDestroy() {
        pauseAds()
        unregisterListeners()
        clearTimerTask()
        clearRewardTask()
        releaseAds()
        super.onDestroy()
    }

    abstract fun prepareTimer()
    abstract fun onTimerFinished()
    abstract fun onRewardTimerFinished()
    abstract fun pauseAds()
    abstract fun unregisterListeners()
    abstract fun releaseAds()

    abstract fun createInterstitialAd(): InterstitialAd?
    abstract fun createFallbackInterstitialAd(): InterstitialAd?
    abstract fun createRewardedVideoAd(): RewardedVideoAd?

    private fun clearTimerTask() {
        timerTask?.let { timerHandler?.removeCallbacks(it) }
        timerHandler = null
        timerTask = null
    }

    private fun clearRewardTask() {
        rewardTask?.let { rewardHandler?.removeCallbacks(it) }
        rewardHandler = null
        rewardTask = null
    }

    open fun startTimer(timer: Long, interval: Long) {
        if (isFinishing) return
        prepareTimer()
        val task = Runnable {
            if (isFinishing) return@Runnable
            runOnUiThread {
                if (!NetworkChecker.checkConnection(this, false)) return@runOnUiThread
                onTimerFinished()
                clearTimerTask()
            }
        }
        timerTask = task
        val elapsed = TimeUtil.elapsedSince(timer)
        // Example: a stamp 20000 ms old with a 60000 ms interval is not due, so the task is posted
        // after 60000 - 20000 + 500 = 40500 ms. A due interval runs the task synchronously on the
        // calling thread.
        if (TimeUtil.isDue(elapsed, interval)) {
            task.run()
        } else {
            val handler = timerHandler ?: Handler().also { timerHandler = it }
            handler.postDelayed(task, TimeUtil.remainingDelay(elapsed, interval))
        }
    }

    open fun startRewardTimer(timer: Long, interval: Long) {
        if (isFinishing) return
        prepareTimer()
        val task = Runnable {
            if (isFinishing) return@Runnable
            runOnUiThread {
                if (!NetworkChecker.checkConnection(this, false)) return@runOnUiThread
                onRewardTimerFinished()
                clearRewardTask()
            }
        }
        rewardTask = task
        val elapsed = TimeUtil.elapsedSince(timer)
        if (TimeUtil.isDue(elapsed, interval)) {
            task.run()
        } else {
            val handler = rewardHandler ?: Handler().also { rewardHandler = it }
            handler.postDelayed(task, TimeUtil.remainingDelay(elapsed, interval))
        }
    }

    open fun requestInterstitial(interstitial: InterstitialFrequency?): InterstitialAd? {
        if (!NetworkChecker.checkConnection(this, false)) return null
        // The counter advances only after the connectivity check passes and before the ad object
        // is made, even when createInterstitialAd returns null.
        interstitial?.advanceCounter()
        return createInterstitialAd()
    }

    open fun requestFallbackInterstitial(
        interstitial: InterstitialFrequency?
    ): InterstitialAd? {
        if (!NetworkChecker.checkConnection(this, false)) return null
        interstitial?.advanceCounter()
        return createFallbackInterstitialAd()
    }

    open fun requestRewardedVideo(rewarded: RewardedFrequency?): RewardedVideoAd? {
        if (!NetworkChecker.checkConnection(this, false)) return null
        rewarded?.advanceCounter()
        return createRewardedVideoAd()
    }
}
