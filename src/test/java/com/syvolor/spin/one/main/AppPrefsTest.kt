/*
 * Tests AppPrefs' history slots, point arithmetic and start-of-day handling, each from a cleared
 * instance. The day tests store a date and then call clearInstance, so the next prefs access
 * builds a new instance that checks that date against today when it loads.
 */
package com.syvolor.spin.one.main

import app.util.DateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The points, history and day rules in AppPrefs. */
@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {
    /**
     * Computed once, in DateChecker's format, to compare with storedDate.
     */
    private val today = DateChecker().getToday()

    @Before
    fun fresh() = prefs.clearInstance()

    @Test
    fun historyKeepsFourSlots() {
        (0..3).forEach { prefs.setHistory(it + 1, it) }
        // Slot it holds it + 1, so each of the four slots reads back its own value.
        assertEquals(listOf(1, 2, 3, 4), (0..3).map { prefs.getHistory(it) })
    }

    @Test
    fun remainingPointsStopAtZeroAndResetKeepsTheTotal() {
        prefs.pointTarget = 50
        prefs.addPoints(30)
        assertEquals(20, prefs.remainingPoints)
        prefs.addPoints(30)
        // With a target of 50 and 60 points earned, remaining is clamped at 0 rather than going to
        // -10.
        assertEquals(0, prefs.remainingPoints)
        prefs.resetPointCount()
        assertEquals(50, prefs.remainingPoints)
        // Reset zeroes the current count, so remaining is back to the full 50, while the total
        // keeps all 60 earned.
        assertEquals(60, prefs.totalPoints)
    }

    @Test
    fun aNewDayGrantsTheRewardAndClearsTheAdCounts() {
        prefs.giftItem.saveMaxCounter(2)
        prefs.setDate("1-0-2020")
        prefs.clearInstance()
        assertTrue(prefs.hasDailyReward())
        assertEquals(0, prefs.giftItem.getMaxCounter())
        assertEquals(today, prefs.storedDate)
    }

    @Test
    fun anUnreadableDateIsResetToTodayWithoutReward() {
        prefs.setDailyReward(true)
        // Writes an unparsable raw date over the stored one; on reload this must grant no reward
        // even though one was set before.
        app.getSharedPreferences("com.syvolor.spin.one-Pref", 0).edit().putString("DATE", "not a date").commit()
        prefs.clearInstance()
        assertFalse(prefs.hasDailyReward())
        assertEquals(today, prefs.storedDate)
    }
}
