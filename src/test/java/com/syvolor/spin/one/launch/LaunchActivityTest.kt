/*
 * Exercises the launch screen against a local config server in four ways: a full load with both
 * checks off, the installer check with its retry dialog, a failed load followed by Proceed, and
 * two view helpers. AppPrefs and the analytics event list are shared across tests in the sandbox,
 * so both are reset before each test, and the server is stopped after each. Asynchronous work is
 * awaited by polling with waitUntil, and analytics are read by counting logged events by name and
 * event_action.
 */
package com.syvolor.spin.one.launch

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.style.ViewStyler
import com.facebook.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.common.lib.ImageLoader
import com.syvolor.spin.one.R
import com.syvolor.spin.one.noChecks
import com.syvolor.spin.one.page.activity.LaunchActivity
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.serveConfig
import com.syvolor.spin.one.setOnline
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Kept as a field so that fresh can clear it and the tests can count the events logged while
     * the launch screen runs.
     */
    private val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events

    /** The prefs and analytics instances outlive a test in the shared sandbox: start from fresh ones. */
    @Before
    fun fresh() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).clearInstance()
        events.clear()
    }

    @After
    fun stop() = ConfigServer.stop()

    /** With both checks off the screen shows logo, marker, FAQ, the enabled apps and two banners. */
    @Test
    fun loadShowsMainViews() {
        serveConfig(folder.root, noChecks)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.x_listview)
        val marker = activity.findViewById<ImageView>(R.id.x_marker)
        val banners = listOf(R.id.x_ad_body_1, R.id.x_ad_body_2).map { activity.findViewById<View>(it).findViewById<ViewGroup>(R.id.x_ad) }
        // The rows, the marker image and both banner ads all arrive asynchronously, so a single
        // poll waits for all of them together.
        assertTrue(waitUntil { list.childCount == 2 && marker.drawable != null && banners.all { it.getChildAt(0) is AdView } })

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.x_logo).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.x_faq_holder).text.startsWith("How do I play?"))
        val rows = (0..1).map { list.getChildAt(it) }
        assertEquals(listOf("Word Ladder", "Daily Quiz"), rows.map { it.findViewById<TextView>(R.id.x_txt_1).text.toString() })
        // The first row shows a tag drawable and the second shows none, so the tag follows each
        // row's own entry.
        assertNotNull(rows[0].findViewById<ImageView>(R.id.x_tag).drawable)
        assertNull(rows[1].findViewById<ImageView>(R.id.x_tag).drawable)
    }

    /** An installer not in Vendors is refused with the retry dialog; once it is listed, retry lets the app in. */
    @Test
    fun installerCheck() {
        // A lambda, so each call counts the live event list again as new events arrive.
        val storeCheck = { action: String -> events.count { it.name == "store_check" && it.params.getString("event_action") == action } }
        // The licence check is switched off in the served config, so only the installer check can
        // refuse; an installer is set for the package only further down.
        serveConfig(folder.root) { it.put("LicenseCheck", false) }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(waitUntil { storeCheck("dont_allow") == 1 })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.s_unlicensed_dialog_retry_body), dialog.findViewById<TextView>(R.id.x_text).text.toString())
        // While the app is refused, the logo stays hidden behind the dialog.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.x_logo).visibility)

        // Registering the store as the installer before retry is what lets the second check pass;
        // the allow count is asserted without polling, so the retry click rechecks synchronously.
        activity.packageManager.setInstallerPackageName(activity.packageName, "com.android.vending")
        dialog.findViewById<View>(R.id.x_retry).performClick()
        assertEquals(1, storeCheck("allow"))
        assertTrue(!dialog.isShowing && activity.findViewById<View>(R.id.x_logo).visibility == View.VISIBLE)
    }

    /** A failed load toasts and shows Proceed; Proceed does nothing offline, reloads when data is missing, else opens the main screen. */
    @Test
    fun failedLoadThenProceed() {
        // No config server runs at this point, so the first load fails and the screen shows the
        // no-internet toast and the Proceed button.
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val proceed = activity.findViewById<View>(R.id.x_proceed)
        val started = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(waitUntil { proceed.visibility == View.VISIBLE })
        assertEquals(activity.getString(R.string.s_no_internet), ShadowToast.getTextOfLatestToast())

        // While offline, Proceed only toasts; the progress bar stays hidden and nothing is
        // started.
        setOnline(activity, false)
        proceed.performClick()
        assertEquals(activity.getString(R.string.s_please_check_your_net_connection_and_try_again), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.x_progress).visibility)
        assertNull(started.nextStartedActivity)

        setOnline(activity, true)
        // With the network back and a config served, Proceed has no stored app data from the
        // failed load, so it loads first and opens the main screen when loading ends.
        serveConfig(folder.root, noChecks)
        proceed.performClick()
        assertTrue(waitUntil { started.peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals(2, AppPrefs.getInstance(activity).apps.size)
        // The two apps are now stored, so a second click opens the main screen straight away and
        // needs no polling.
        proceed.performClick()
        assertEquals(MainActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    /** A row rebound with an empty icon url drops the request of the row before and shows the fallback; a ripple with no background resource gets no content. */
    @Test
    fun emptyImageAndBackground() {
        ConfigServer.start(File("stubs/config"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (row, other) = ImageView(activity) to ImageView(activity)
        val loader = ImageLoader(activity, R.drawable.i_loading)
        // Both views request the same icon, then row is rebound to an empty url; row must drop its
        // earlier request and keep the loading placeholder, while other still gets the downloaded
        // image.
        for (view in listOf(other, row)) loader.loadImage(view, "https://config.example/icon_1.png")
        loader.loadImage(row, "")
        assertTrue(waitUntil { other.drawable != null && shadowOf(other.drawable).createdFromResId != R.drawable.i_loading })
        assertEquals(R.drawable.i_loading, shadowOf(row.drawable).createdFromResId)

        val button = View(activity)
        // A background resource of 0 still produces a ripple, but with no content layer.
        ViewStyler().applyBackground(button, 0, Color.RED, 0)
        assertEquals(0, (button.background as RippleDrawable).numberOfLayers)
    }
}
