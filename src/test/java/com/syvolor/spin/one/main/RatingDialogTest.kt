/*
 * Starts the main screen again and again to check which rating answer brings the prompt back on
 * the next start and which one opens the store.
 */
package com.syvolor.spin.one.main

import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.openMain
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rating prompt MainActivity shows on each start until the user rated. */
@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    @Before
    fun load() {
        loadConfig()
    }

    /**
     * Clears the server and port so the next test starts unrouted.
     */
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun laterAsksAgainNextStartAndSureOpensTheStoreForGood() {
        openMain()
        // Later closes the prompt for this start only; the next openMain shows it again.
        showing().single().click(R.string.s_later)
        assertTrue(showing().isEmpty())
        val main = openMain()
        showing().single().click(R.string.s_sure)
        assertEquals("market://details?id=com.syvolor.spin.one", shadowOf(main.get()).nextStartedActivity.dataString)
        openMain()
        assertTrue(showing().isEmpty())
    }

    @Test
    fun alreadyDoneEndsItWithoutTheStore() {
        val main = openMain()
        showing().single().click(R.string.s_already_done)
        // Already done ends the prompt like Sure but starts no activity.
        assertNull(shadowOf(main.get()).nextStartedActivity)
        openMain()
        assertTrue(showing().isEmpty())
    }
}
