/*
 * Keeps the app's persisted counters and flags in one private SharedPreferences file, and holds
 * server-fed settings as plain in-memory fields. Reads go through prefs and writes go through the
 * single shared editor, using the TypedPreferences helpers. The timer and ad counters are built on
 * that same pair, each with its own key. Construction runs a daily check: when the stored date has
 * expired, it stamps today's date, re-enables the daily reward and resets the three ad counters.
 */
package com.syvolor.spin.one.ui

import android.content.Context
import app.ads.frequency.InterstitialFrequency
import app.ads.frequency.RewardedFrequency
import app.ads.frequency.TimerCounter
import app.data.prefs.TypedPreferences
import app.util.Crypto
import app.util.DateChecker
import app.util.Logger
import com.syvolor.spin.one.cache.AppEntry

class AppPrefs(context: Context) : TypedPreferences() {
    private val timeHelper = DateChecker()
    private val prefsName = "com.syvolor.spin.one-Pref"
    /**
     * prefs and editor are handed to every counter below, so all of them persist into this one
     * file.
     */
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    private val editor = prefs.edit()

    private val dateCodec = Crypto()
    private val pointCountKey = "POINT_COUNT"
    private val totalPointKey = "TOTAL_POINT"
    private val spinCountKey = "SPIN_COUNT"
    private val history1Key = "HISTORY_1"
    private val history2Key = "HISTORY_2"
    private val history3Key = "HISTORY_3"
    private val history4Key = "HISTORY_4"
    private val dateKey = "DATE"
    private val dailyRewardKey = "DAILY_REWARD"

    private val markerImageKey = "markerImage"
    val firstRun = true

    var faq = ""
    val names = ArrayList<String>()
    var promoteIcon = ""
    var promotePackage = ""
    var updateVersion = ""
    var updateChanges = ""
    val apps = ArrayList<AppEntry>()
    var privacyUrl = ""
    var termsUrl = ""
    var giftReward = 0

    var pointTarget = 0

    /**
     * Sections 1 to 3 read HISTORY_2 to HISTORY_4, and any other section, including 0 or a
     * negative value, reads HISTORY_1. setHistory uses the same mapping, so the two stay paired.
     */
    fun getHistory(section: Int): Int {
        var historyKey = ""
        when (section) {
            1 -> historyKey = history2Key
            2 -> historyKey = history3Key
            3 -> historyKey = history4Key
            else -> { historyKey = history1Key}
        }
        return this.readInt(prefs, historyKey)
    }
    fun setHistory(power: Int, section: Int) {
        var historyKey = ""
        when (section) {
            1 -> historyKey = history2Key
            2 -> historyKey = history3Key
            3 -> historyKey = history4Key
            else -> { historyKey = history1Key }
        }
        writeInt(editor, historyKey, power)
    }

    fun hasDailyReward(): Boolean { return readBoolean(prefs, dailyRewardKey) }
    fun setDailyReward(value: Boolean) { writeBoolean(editor, dailyRewardKey, value) }

    val launchOne = TimerCounter(firstRun, prefs, editor,"launch_m_1")
    val launchTwo = TimerCounter(firstRun, prefs, editor,"launch_m_2")

    val pointCount: Int // Read only
        get() = this.readInt(prefs, pointCountKey)
    val spinCount: Int // Read only
        get() = this.readInt(prefs, spinCountKey)
    val totalPoints: Int // Read only
        get() = this.readInt(prefs, totalPointKey)

    val pointOne = TimerCounter(firstRun, prefs, editor,"point_s_1")
    val spinOne = TimerCounter(firstRun, prefs, editor,"spin_s_1")

    val congoItem = InterstitialFrequency(firstRun, prefs, editor,"congo_i_1")
    val doubleItem = InterstitialFrequency(firstRun, prefs, editor,"double_i_1")
    val giftItem  = RewardedFrequency(firstRun, prefs, editor,"gift_r_1")

    val aboutItem = TimerCounter(firstRun, prefs, editor,"about_m_1")
    val appsItem = TimerCounter(firstRun, prefs, editor,"apps_m_1")
    val mailItem = TimerCounter(firstRun, prefs, editor,"mail_s_1")
    val updateItem = TimerCounter(firstRun, prefs, editor, "update_s_1")
    val noteItem = TimerCounter(firstRun, prefs, editor, "note_m_1")

    fun incrementSpinCount() { writeInt(editor, spinCountKey, spinCount + 1) }
    /**
     * Adds to both the current count and the lifetime total. resetPointCount later clears only the
     * current count, so totalPoints keeps growing.
     */
    fun addPoints(value: Int) {
        writeInt(editor, pointCountKey, pointCount + value)
        writeInt(editor, totalPointKey, totalPoints + value)
    }
    var faqEnabled = false
    var dailyRewardLimit = 0
    var dailyRewardEnabled = false
    fun resetPointCount() { writeInt(editor, pointCountKey, 0) }
    /**
     * Clamped at zero: with pointTarget 100 and pointCount 40 it is 60, and with pointCount 130 it
     * is 0 rather than -30.
     */
    val remainingPoints: Int
        get() {
            var rem = pointTarget - pointCount
            if (rem < 0)
                rem = 0
            return rem
        }

    var spinDurationSec = 0
    var wonPrize = false
    var spinLocked = false
    var promoteVisible = false
    var updateMandatory = false


    /**
     * Returns the decrypted DATE value, or empty when nothing is stored. If reading or decrypting
     * throws, the counters are reset and an empty string is still returned.
     */
    val storedDate: String // Read only
        get() {
            var date = ""
            try {
                val stored = prefs.getString(dateKey, "") ?: ""
                if (stored != "") { date = dateCodec.decrypt(stored) }
            } catch (ex: Exception) {
                resetCounters() // stored date unreadable: reset the counters
            }
            return date
        }
    private fun resetIfNewDay() {
        // An empty date is first set to today so that the expiry check below has a stored value to
        // compare.
        if (storedDate == "") { setDate(timeHelper.getToday()) }
        if (timeHelper.isDateExpired(storedDate, timeHelper.getToday(), false)) {
            setDate(timeHelper.getToday())
            // A new day turns the reward back on and zeroes the ad counters. resetCounters instead
            // turns the reward off and sets the counters to their totalLimit.
            setDailyReward(true)
            congoItem.saveMaxCounter(0)
            doubleItem.saveMaxCounter(0)
            giftItem.saveMaxCounter(0)
        }
    }
    fun setDate(currentDate: String?) {
        writeString(editor, dateKey, currentDate ?: "")
    }
    private fun resetCounters() {
        setDate(timeHelper.getToday())
        setDailyReward(false)
        congoItem.saveMaxCounter(congoItem.totalLimit)
        doubleItem.saveMaxCounter(doubleItem.totalLimit)
        giftItem.saveMaxCounter(giftItem.totalLimit)
    }

    var markerImage: String
        get() = getString(prefs, markerImageKey)
        set(value) = putString(editor, markerImageKey, value)
    /**
     * After this, getInstance builds a fresh AppPrefs, which runs the daily check again.
     */
    fun clearInstance() { instance = null }
    companion object {
        private var instance: AppPrefs? = null
        fun getInstance(context: Context): AppPrefs {
            if (instance == null)
                instance = AppPrefs(context)
            return instance!!
        }
    }

    /**
     * This block sits after all the property initializers, so the counters that resetIfNewDay
     * touches already exist. Moving it higher would reach them before they are set.
     */
    init {
        Logger.debugEnabled = false
        resetIfNewDay()
    }
}
