package com.syvolor.spin.one.ads

import app.popup.SimpleDialog
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** After a spin the double-up offer plays the interstitial and adds the spin's points again. */
@RunWith(RobolectricTestRunner::class)
class DoubleUpTest {
    @After
    fun stop() = ConfigServer.stop()

    /** Ends a spin that won 3 points as the spin page does, and accepts the double-up offer. */
    private fun acceptOffer(prefs: AppPrefs): SimpleDialog {
        val spin = openSpinPage().second
        // Set as a 3-point spin leaves them, before the spin ends.
        prefs.addPoints(3)
        prefs.setHistory(3, 0)
        // Ending the spin opens the double-up offer as the latest dialog.
        spin.startSpin(false, true)
        val offer = ShadowDialog.getLatestDialog() as SimpleDialog
        offer.positive.performClick()
        return offer
    }

    @Test
    fun interstitialAddsTheSpinAgain() {
        val prefs = loadConfig()
        acceptOffer(prefs)
        // 3 won + 3 doubled.
        assertTrue(waitUntil { prefs.pointCount == 6 })
        // The history entry is doubled too.
        assertEquals(6, prefs.getHistory(0))
        assertEquals(listOf("loaded", "displayed", "impression", "dismissed"), adEvents("double_i_1"))
    }

    @Test
    fun adErrorShowsNoAdText() {
        // A blank placement id: the ad network answers with an error.
        val prefs = loadConfig { it.getJSONObject("ADsId").put("double_i_1", " ") }
        val offer = acceptOffer(prefs)
        // Only the error is logged, no load or impression.
        assertTrue(waitUntil { adEvents("double_i_1") == listOf("error") })
        assertEquals(offer.context.getString(R.string.s_no_ad_available_try_again_later), offer.titleTv.text.toString())
        // No points are added on an ad error.
        assertEquals(3, prefs.pointCount)
    }
}
