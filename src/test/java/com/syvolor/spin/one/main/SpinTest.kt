/*
 * Taps spin twice on the main screen and checks the 3-second wheel turn, that each pick becomes
 * history entry 0 and pushes the last one to entry 1, and that the points and the to-win label
 * follow the sum.
 */
package com.syvolor.spin.one.main

import android.view.View
import android.view.animation.RotateAnimation
import android.widget.TextView
import com.syvolor.spin.one.R
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A spin turns the wheel and adds the picked number to the points. */
@RunWith(RobolectricTestRunner::class)
class SpinTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun twoSpinsAddTheirNumbersAndShiftTheHistory() {
        val main = startMain().get()
        val spin = main.findViewById<View>(R.id.x_spin)
        spin.performClick()
        assertEquals(3000, (main.findViewById<View>(R.id.x_spinner).animation as RotateAnimation).duration)
        // Polls until the count reaches 1 instead of assuming the result is stored during the
        // click.
        assertTrue(waitUntil { prefs.spinCount == 1 })
        val first = prefs.getHistory(0)
        // One value per wheel segment: eight segments of 45 degrees give 0..7.
        assertTrue(first in 0..7)
        assertEquals(first, prefs.pointCount)

        spin.performClick()
        assertTrue(waitUntil { prefs.spinCount == 2 })
        assertEquals(first, prefs.getHistory(1))
        // With picks 5 then 2: history [2, 5], points 7, label "43 to win".
        assertEquals(first + prefs.getHistory(0), prefs.pointCount)
        assertEquals("${50 - prefs.pointCount} to win", main.findViewById<TextView>(R.id.x_amount).text.toString())
    }
}
