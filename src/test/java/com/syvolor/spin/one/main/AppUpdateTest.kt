/*
 * Starts the main screen with a config whose Update block names 2.01 as mandatory, then advances
 * the main looper to check that the update screen opens at five seconds and not at three. It
 * builds that screen from the queued intent and checks the installed and latest version rows, the
 * change list and the store link behind the button. It also checks that back is refused with a
 * toast.
 */
package com.syvolor.spin.one.main

import android.os.Looper
import android.widget.TextView
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.AppUpdateActivity
import example.config.ConfigServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A config version other than 2.00n opens the update screen 5 s after the main screen. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun mandatoryUpdateOpensAfterFiveSecondsShowsVersionsAndBlocksBack() {
        val main = shadowOf(startMain { it.getJSONObject("Update").put("Version", "2.01").put("Mandatory", true) }.get())
        // The main looper is paused under Robolectric, so idleFor runs only the work due within
        // that time; at three seconds nothing may be queued yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(main.nextStartedActivity)
        // Two more seconds bring the total to five, when the delayed start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = main.nextStartedActivity
        assertEquals(AppUpdateActivity::class.java.name, intent.component!!.className)

        val update = Robolectric.buildActivity(AppUpdateActivity::class.java, intent).setup().get()
        // Each row is an included layout whose text sits in x_content.
        fun row(id: Int) = update.findViewById<android.view.View>(id).findViewById<TextView>(R.id.x_content).text.toString()
        assertEquals("2.00n", row(R.id.x_installed_version))
        assertEquals("2.01", row(R.id.x_latest_version))
        assertTrue(row(R.id.x_changes).contains("- Daily reward"))
        update.findViewById<TextView>(R.id.x_btn).performClick()
        assertEquals("market://details?id=com.syvolor.spin.one", shadowOf(update).nextStartedActivity.dataString)
        // Because the config marks the update as mandatory, back keeps the screen open and only
        // shows the toast.
        update.onBackPressed()
        assertFalse(update.isFinishing)
        assertEquals(update.getString(R.string.s_this_update_is_mandatory_please_click_update), ShadowToast.getTextOfLatestToast())
    }
}
