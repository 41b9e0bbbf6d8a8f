/*
 * Decides whether an interstitial may show, keeping its counters in preferences under keys built
 * from adName, so instances with the same name share state. advanceCounter walks an interval
 * counter up to cycleLimit - 1 per request. canShow requires that cap, a lifetime count under
 * totalLimit, an elapsed interval and no held ad, and recordImpression closes the cycle. Limits
 * and flags live in memory only and start disabled.
 */
package app.ads.frequency

import android.content.SharedPreferences
import app.data.prefs.TypedPreferences
import com.facebook.ads.InterstitialAd

/** Interstitial frequency policy and its counters. */
class InterstitialFrequency(
    private val adsEnabled: Boolean,
    private val pref: SharedPreferences,
    private val prefEditor: SharedPreferences.Editor,
    adName: String
) : TypedPreferences() {

    private val intervalKey = "${adName}_interval_counter"
    private val timerKey = "${adName}_timer_counter"
    private val maxKey = "${adName}_max_counter"

    private var enabled = false
    private var cycleLimit = 0
    var totalLimit = 0
    private var intervalMillis = 0L
    var placementId: String = ""

    /** True when the interval, limit and timer allow a show and no ad is loaded. */
    fun canShow(ad: InterstitialAd?): Boolean {
        if (!adsEnabled || !enabled) return false
        // Example: cycleLimit 3 needs the counter at exactly 2, and totalLimit 5 allows max counts
        // 0 to 4. A value of -1 lifts either limit.
        val intervalReady = getIntervalCounter() == cycleLimit - 1 || cycleLimit == -1
        val limitReady = getMaxCounter() <= totalLimit - 1 || totalLimit == -1
        return intervalReady && limitReady &&
            isIntervalElapsed(getTimer(), intervalMillis) && ad == null
    }

    private fun isIntervalElapsed(timer: Long, interval: Long): Boolean =
        TimeUtil.isDue(TimeUtil.elapsedSince(timer), interval)

    /** Updates the counters after a show attempt. */
    fun recordImpression(impressed: Boolean) {
        if (impressed) {
            // Both branches reset a capped cycle, but only a real impression adds to the lifetime
            // count and restamps the timer, so a failed show does not restart the wait.
            if (getIntervalCounter() >= cycleLimit - 1) {
                saveIntervalCounter(0)
            }
            saveMaxCounter(getMaxCounter() + 1)
            markNow()
        } else if (getIntervalCounter() >= cycleLimit - 1) {
            saveIntervalCounter(0)
        }
    }

    fun getIntervalCounter(): Int = readInt(pref, intervalKey)

    fun getMaxCounter(): Int = readInt(pref, maxKey)

    fun getTimer(): Long = getLong(pref, timerKey)

    /** Advances the interval counter, capped at the cycle limit minus one. */
    fun advanceCounter() {
        // With cycleLimit 3 and a counter starting at 0, successive calls store 1, 2, then 2
        // again.
        if (getIntervalCounter() >= cycleLimit - 1) {
            saveIntervalCounter(cycleLimit - 1)
        } else {
            saveIntervalCounter(getIntervalCounter() + 1)
        }
    }

    fun markNow() = saveTimer(TimeUtil.now())

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setCycleLimit(cycleLimit: Int) {
        this.cycleLimit = cycleLimit
    }

    fun setIntervalMillis(intervalMillis: Long) {
        this.intervalMillis = intervalMillis
    }

    fun saveTimer(time: Long) {
        putLong(prefEditor, timerKey, time)
    }

    fun saveIntervalCounter(value: Int) {
        writeInt(prefEditor, intervalKey, value)
    }

    fun saveMaxCounter(value: Int) {
        writeInt(prefEditor, maxKey, value)
    }
}
