/*
 * Checks InterstitialFrequency and RewardedFrequency on one private SharedPreferences file, using
 * the names "i" and "r". The checks cover the cycle counter, the total limit, the interval timer
 * and the enabled switch.
 */
package com.syvolor.spin.one.ads

import android.content.Context
import app.ads.frequency.InterstitialFrequency
import app.ads.frequency.RewardedFrequency
import com.facebook.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the full-screen ads rest on: app.ads.frequency. */
@RunWith(RobolectricTestRunner::class)
class FrequencyTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("f", Context.MODE_PRIVATE)

    @Test
    fun interstitialShowsOnTheCycleSlotWithinTheLimitAfterTheIntervalWithNoAdLoaded() {
        val item = InterstitialFrequency(true, prefs, prefs.edit(), "i")
        item.setEnabled(true)
        item.setCycleLimit(3)
        item.totalLimit = 1
        item.setIntervalMillis(60_000)
        // A fresh item has not advanced yet, so it is not on its slot.
        assertFalse(item.canShow(null))
        item.advanceCounter()
        item.advanceCounter()
        item.advanceCounter()
        // Three advances on a cycle of 3 leave the interval counter at 2, where canShow turns
        // true.
        assertEquals(2, item.getIntervalCounter())
        assertTrue(item.canShow(null))
        // An interstitial passed in as already loaded blocks showing even on the slot.
        assertFalse(item.canShow(InterstitialAd(RuntimeEnvironment.getApplication(), "p")))

        // A failed show only restarts the cycle.
        item.recordImpression(false)
        assertEquals(listOf(0, 0), listOf(item.getIntervalCounter(), item.getMaxCounter()))
        // Neither the total count nor the timer moved for the failed show.
        assertEquals(0L, item.getTimer())
        item.advanceCounter()
        item.advanceCounter()
        item.recordImpression(true)
        assertEquals(listOf(0, 1), listOf(item.getIntervalCounter(), item.getMaxCounter()))
        // A shown ad counts once toward totalLimit and starts the interval timer.
        assertTrue(item.getTimer() > 0)
        item.advanceCounter()
        item.advanceCounter()
        assertFalse(item.canShow(null))
        item.totalLimit = 2
        // The limit now allows a second show, but the 60 s interval since the impression has not
        // passed. Backdating the timer by 60 s releases it.
        assertFalse(item.canShow(null))
        item.saveTimer(System.currentTimeMillis() - 60_000)
        assertTrue(item.canShow(null))
        item.setEnabled(false)
        // Disabling wins over every other rule.
        assertFalse(item.canShow(null))
    }

    @Test
    fun rewardedRollbackGivesBackTheView() {
        val item = RewardedFrequency(true, prefs, prefs.edit(), "r")
        item.setEnabled(true)
        item.setCycleLimit(1)
        item.totalLimit = 1
        item.advanceCounter()
        assertTrue(item.canShow())
        item.recordImpression(true)
        assertFalse(item.canShow())
        item.recordImpression(false)
        // The shown impression had raised the max counter to 1. Rolling back returns it to 0, so
        // the limit of 1 allows a view again.
        item.rollbackMaxCounter()
        assertEquals(0, item.getMaxCounter())
        assertTrue(item.canShow())
    }
}
