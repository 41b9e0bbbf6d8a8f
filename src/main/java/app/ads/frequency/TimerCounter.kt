/*
 * Stores a per-ad timestamp in preferences under an ad_-prefixed key, while canShow depends only
 * on the enabled flag and an in-memory shown flag.
 */
package app.ads.frequency

import android.content.SharedPreferences
import app.data.prefs.TypedPreferences

/** Per-ad show timer kept in preferences. */
class TimerCounter(
    private val enabled: Boolean,
    private val pref: SharedPreferences,
    private val prefEditor: SharedPreferences.Editor,
    adName: String
) : TypedPreferences() {

    private val timerKey = "ad_${adName}_timer_counter"
    var placementId: String = ""
    /**
     * Not persisted, so each new instance starts false and canShow stays false until
     * setShown(true).
     */
    private var shown = false
    var intervalMillis: Long = 0L

    fun canShow(): Boolean = enabled && shown

    fun getSavedCounter(): Long = getLong(pref, timerKey)

    fun markNow() = saveTimer(TimeUtil.now())

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    fun saveTimer(time: Long) {
        putLong(prefEditor, timerKey, time)
    }
}
