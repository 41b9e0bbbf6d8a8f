/*
 * Loads the config with the note banner disabled and the mail banner's timer at 3 s. It then opens
 * the contact, update, spin and note screens, checking which banner slots fill and what adEvents
 * records for each.
 */
package com.syvolor.spin.one.ads

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.AdView
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.page.activity.AppUpdateActivity
import com.syvolor.spin.one.page.activity.ContactActivity
import com.syvolor.spin.one.page.activity.NoteActivity
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each screen's banner slot loads after its timer, hides when disabled, and is logged. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun slotsLoadAfterTheirTimerAndHideWhenDisabled() {
        val prefs = loadConfig {
            it.getJSONObject("ADsEnability").put("note_m_1", false)
            it.getJSONObject("ADsTimer").put("mail_s_1", 3000)
        }
        // The contact slot was used a moment ago: it waits its ADsTimer (3 s) before loading.
        prefs.mailItem.markNow()
        val contact = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val slot = contact.findViewById<View>(R.id.x_ad_body_1).findViewById<ViewGroup>(R.id.x_ad)
        // Straight after setup the slot is still empty, because markNow has just started the 3 s
        // wait.
        assertEquals(0, slot.childCount)
        // waitUntil allows up to 15 s, well past the 3 s timer.
        assertTrue(waitUntil { slot.childCount == 1 && slot.getChildAt(0) is AdView })

        Robolectric.buildActivity(AppUpdateActivity::class.java).setup()
        openSpinPage()
        val loaded = listOf("loaded", "impression")
        // Every slot's log must read exactly loaded, then impression: no errors and no duplicates.
        assertTrue(waitUntil { listOf("mail_s_1", "update_s_1", "point_s_1", "spin_s_1").all { adEvents(it) == loaded } })

        val note = Robolectric.buildActivity(NoteActivity::class.java).setup().get()
        // Because note_m_1 is disabled, the whole ad container is gone and nothing is logged.
        assertEquals(View.GONE, note.findViewById<View>(R.id.x_ad_body_1).visibility)
        assertTrue(adEvents("note_m_1").isEmpty())
    }
}
