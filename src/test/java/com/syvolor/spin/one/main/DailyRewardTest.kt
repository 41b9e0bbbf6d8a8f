/*
 * Clears prefs, stores an old last-opened date, then opens the main screen twice: the first
 * opening must show one bonus dialog that states the points, and the second must show none.
 */
package com.syvolor.spin.one.main

import android.widget.TextView
import app.popup.SimpleDialog
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.openMain
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** On a new day the main screen offers a bonus below DailyReward, once. */
@RunWith(RobolectricTestRunner::class)
class DailyRewardTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun newDayOffersABonusOnce() {
        prefs.clearInstance()
        prefs.setDate("1-0-2020") // last opened long ago (in DateChecker.getToday's form)
        loadConfig()
        openMain()
        val dialog = showing().filterIsInstance<SimpleDialog>().single()
        val title = dialog.findViewById<TextView>(R.id.x_code).text.toString()
        // The bonus is read from the dialog's own title, so the test does not depend on the random
        // amount.
        val bonus = Regex("got (\\d+) points").find(title)!!.groupValues[1].toInt()
        assertTrue(title, bonus < 10)
        dialog.findViewById<TextView>(R.id.x_ok).performClick()
        // Prefs were cleared at the start, so after OK the count equals the bonus exactly.
        assertEquals(bonus, prefs.pointCount)

        openMain()
        // getShownDialogs keeps every dialog shown so far, so one SimpleDialog in total means the
        // second opening showed no new one.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is SimpleDialog })
    }
}
