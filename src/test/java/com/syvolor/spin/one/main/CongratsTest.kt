/*
 * Seeds 50 points, opens the main screen and taps redeem, expecting exactly one congratulations
 * dialog and an analytics event for the congo_i_1 ad. Tapping the dialog's info button then
 * dismisses it, zeroes the points and leaves the first tab selected.
 */
package com.syvolor.spin.one.main

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.openMain
import com.syvolor.spin.one.view.CongratsDialog
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Won at the target shows the congratulations, asks for the congo interstitial, and its tap starts over. */
@RunWith(RobolectricTestRunner::class)
class CongratsTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun targetReachedCongratulatesAndResetsThePoints() {
        loadConfig()
        // The points are added before the main screen opens, so they are already in place when it
        // starts.
        prefs.addPoints(50)
        val main = openMain().get()
        // Cleared only after the screen is open, so only events from the redeem tap onwards are
        // counted.
        val events = FirebaseAnalytics.getInstance(app).events.apply { clear() }
        main.findViewById<View>(R.id.x_redeem).performClick()
        val dialog = showing().filterIsInstance<CongratsDialog>().single()
        // The ad request runs asynchronously, so its event is polled for.
        assertTrue(waitUntil { events.any { it.params.getString("ad_name") == "congo_i_1" } })

        dialog.findViewById<View>(R.id.x_info).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, prefs.pointCount)
        assertEquals(0, main.findViewById<TabLayout>(R.id.x_tabs_panel).selectedTabPosition)
    }
}
