/*
 * Checks that AppPrefs keeps its values in shared preferences in a form other than plain text,
 * that a fresh instance reads them back, and that a plain value written straight into the store is
 * not accepted.
 */
package com.syvolor.spin.one.data

import android.content.Context
import com.syvolor.spin.one.ui.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesTest {
    /** Values are stored encrypted and read back by a new instance; a stored value that does not decrypt reads as 0. */
    @Test
    fun roundTrip() {
        val context = RuntimeEnvironment.getApplication()
        // Clearing first drops any instance left by an earlier test; clearing again after the
        // writes makes the next getInstance read from storage rather than from memory.
        AppPrefs.getInstance(context).clearInstance()
        AppPrefs.getInstance(context).apply { addPoints(7); setDailyReward(true); clearInstance() }
        val prefs = AppPrefs.getInstance(context)
        assertEquals(7, prefs.pointCount)
        assertTrue(prefs.hasDailyReward())

        val stored = context.getSharedPreferences("com.syvolor.spin.one-Pref", Context.MODE_PRIVATE)
        assertNotEquals("7", stored.getString("POINT_COUNT", null))
        // commit writes synchronously, so the plain value is stored before pointCount is read; the
        // 0 below shows that this read goes to the store.
        stored.edit().putString("POINT_COUNT", "7").commit()
        assertEquals(0, prefs.pointCount)
    }
}
