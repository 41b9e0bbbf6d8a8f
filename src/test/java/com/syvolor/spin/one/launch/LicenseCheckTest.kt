/*
 * Runs the launch screen against the stub config on disk with analytics cleared, waits for the
 * licence check to refuse, then walks the three buttons of the refusal dialog. Each refusal logs
 * an app_license event with action dont_allow, so counting those events shows how many checks have
 * run.
 */
package com.syvolor.spin.one.launch

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.LaunchActivity
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** With the shipped config the licence check runs, and the stand-in refuses. */
@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {
    private val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun serve() {
        analytics.events.clear()
        ConfigServer.start(File("stubs/config"))
    }

    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun refusalIsShownAndLoggedAndRetryChecksAgain() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val activity = controller.get()
        // A lambda, so each call counts again over the growing event list.
        val refusals = { analytics.events.count { it.name == "app_license" && it.params.getString("event_action") == "dont_allow" } }
        assertTrue(waitUntil { refusals() == 1 })
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.x_text).text.toString()
        // The text is passed as the assertion message, so a mismatch shows the whole dialog body.
        assertTrue(text, text.contains(activity.getString(R.string.s_unlicensed_dialog_retry_body)) && text.contains("561"))

        // Retry runs the check again; it refuses again, so the count reaches two.
        dialog.findViewById<TextView>(R.id.x_retry).performClick()
        assertTrue(waitUntil { refusals() == 2 })

        // OK starts a view intent whose data ends with the package name; cancel then finishes the
        // launch activity.
        dialog.findViewById<TextView>(R.id.x_ok).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("com.syvolor.spin.one"))

        dialog.findViewById<TextView>(R.id.x_cancel).performClick()
        assertTrue(activity.isFinishing)
    }
}
