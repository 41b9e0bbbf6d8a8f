/*
 * Seeds the stored points, spin count and recent spins, opens the main screen, and checks each
 * figure on the points page and the toast that tapping the Won info shows.
 */
package com.syvolor.spin.one.main

import android.view.View
import android.widget.TextView
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.openMain
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The points page shows the figures and recent spins; Won below the target says how many are missing. */
@RunWith(RobolectricTestRunner::class)
class PointPageTest {
    /**
     * Stops the config server and clears its port, so later requests to config.example fail until
     * a server is started again.
     */
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun figuresAndRecentSpinsAndWonBelowTheTarget() {
        loadConfig()
        // Adds 30, clears the count, then adds 12: the page must show 12 as current points but 42
        // in x_item_2, so the reset leaves that running figure alone.
        prefs.addPoints(30)
        prefs.resetPointCount()
        prefs.addPoints(12)
        repeat(3) { prefs.incrementSpinCount() }
        (0..3).forEach { prefs.setHistory(it + 4, it) }
        val main = openMain().get()
        // Each row is a view whose value sits in its own x_right TextView.
        fun text(id: Int) = main.findViewById<View>(id).findViewById<TextView>(R.id.x_right).text.toString()
        assertEquals("12", main.findViewById<TextView>(R.id.x_info_1).text.toString())
        assertEquals(listOf("42", "3", "4", "5", "6", "7"),
            listOf(R.id.x_item_2, R.id.x_item_3, R.id.x_item_4, R.id.x_item_5, R.id.x_item_6, R.id.x_item_7).map { text(it) })
        main.findViewById<View>(R.id.x_info_3).performClick()
        // The target is 50, so 50 - 12 = 38.
        assertEquals("You need at least 38 more points to win", ShadowToast.getTextOfLatestToast())
    }
}
