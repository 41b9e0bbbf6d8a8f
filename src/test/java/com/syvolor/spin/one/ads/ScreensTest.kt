/*
 * Drives the drawer's secondary screens and the two share buttons under Robolectric, loading the
 * config first so each screen finds its data and stopping the config server afterwards. Each test
 * builds a real activity, finds views by id and clicks them. It then reads the shadow's queue of
 * started intents, or the toast shadow, to see what the click produced. Intents sent through a
 * system chooser are unwrapped by the chosen helper before their action, data and extras are
 * checked.
 */
package com.syvolor.spin.one.ads

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.page.activity.AllAppsActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The drawer's screens and the share buttons. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Runs after every test so that a server started by loadConfig does not carry over into the
     * next test in the same sandbox.
     */
    @After
    fun stop() = ConfigServer.stop()

    /**
     * getParcelableExtra without a class argument is deprecated on newer API levels, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    private fun Intent.chosen(): Intent {
        // Fails at once when the click started something other than a chooser; the real intent
        // sits inside it under EXTRA_INTENT, and the double-bang turns a missing one into an
        // immediate failure.
        assertEquals(Intent.ACTION_CHOOSER, action)
        return getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** A tall screen, for both rows to fit above the banner. */
    @Test
    @Config(qualifiers = "h1000dp")
    fun moreAppsListsEnabledAppsAboveABanner() {
        loadConfig()
        val screen = Robolectric.buildActivity(AllAppsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.x_listview)
        val slot = screen.findViewById<View>(R.id.x_ad_body_1).findViewById<ViewGroup>(R.id.x_ad)
        // The list and the banner both load asynchronously, so the test polls until two rows are
        // bound and the slot holds an ad view, instead of asserting right after setup.
        assertTrue(waitUntil { list.childCount == 2 && slot.getChildAt(0) is AdView })
        val names = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.x_txt_1).text.toString() }
        assertEquals(listOf("Word Ladder", "Daily Quiz"), names)
        // Only events that carry this banner's ad_name are counted, and their order shows that the
        // impression is logged after the load.
        assertEquals(listOf("loaded", "impression"), adEvents("apps_m_1"))
    }

    @Test
    fun contactNeedsSubjectAndBodyThenStartsTheMailChooser() {
        loadConfig()
        val screen = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val subject = screen.findViewById<View>(R.id.x_subject).findViewById<EditText>(R.id.x_content)
        val body = screen.findViewById<View>(R.id.x_body).findViewById<EditText>(R.id.x_content)
        val send = screen.findViewById<View>(R.id.x_btn)
        // The first click has neither field and the second has only a subject, so both must be
        // refused: two toasts and no started activity.
        send.performClick()
        subject.setText("Wheel")
        send.performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(screen.getString(R.string.s_please_enter_body_and_sub), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        body.setText("It stops too soon.")
        send.performClick()
        // nextStartedActivity pops the queue, so this read sees only the chooser started by the
        // third click.
        val mail = shadowOf(screen).nextStartedActivity.chosen()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(screen.getString(R.string.s_mail), mail.data!!.schemeSpecificPart)
        // The typed subject gets a prefix, so "Wheel" becomes "Spin Wheel: Wheel".
        assertEquals("Spin Wheel: Wheel", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body comes first, then a newline and the device details; the text is also the
        // assertion message, so a failure shows it.
        assertTrue(text, text.startsWith("It stops too soon.\n") && text.contains(screen.getString(R.string.s_device)))
    }

    @Test
    fun faqShowsTheConfigHtml() {
        loadConfig()
        val screen = Robolectric.buildActivity(NoteActivity::class.java).setup().get()
        val faq = screen.findViewById<TextView>(R.id.x_faq_holder).text.toString()
        // The HTML is rendered rather than shown raw, so no bold tag may survive as literal text.
        assertTrue(faq, faq.startsWith("How do I play?") && !faq.contains("<b>"))
    }

    @Test
    fun toolbarAndSpinPageShareStartTheShareChooser() {
        loadConfig()
        val (main, spin) = openSpinPage()
        val toolbar = main.findViewById<View>(R.id.x_toolbar_container) as ViewGroup
        // Toolbar items share one item layout, so the share item is told apart by the resource its
        // image was created from; single fails if no item, or more than one, uses the share icon.
        val toolbarShare = (0 until toolbar.childCount).map { toolbar.getChildAt(it).findViewById<ImageView>(R.id.x_item_image) }
            .single { it?.drawable != null && shadowOf(it.drawable).createdFromResId == R.mipmap.i_share }
        toolbarShare.performClick()
        spin.requireView().findViewById<View>(R.id.x_share).performClick()
        // Each of the two clicks queued its own chooser, so the loop pops two and checks that each
        // wraps a plain send whose text ends with the package name.
        repeat(2) {
            val share = shadowOf(main).nextStartedActivity.chosen()
            assertEquals(Intent.ACTION_SEND, share.action)
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("com.syvolor.spin.one"))
        }
    }
}
