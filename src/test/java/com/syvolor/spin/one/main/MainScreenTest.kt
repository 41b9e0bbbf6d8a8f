/*
 * Checks the main screen's navigation: the toolbar's share and promotion items, each listed drawer
 * entry with the activity or link it opens, and how repeated back presses first close the drawer,
 * then return to the earlier tab, then finish. A second test edits the config to hide the FAQ and
 * the promotion and checks that both are gone. Each click's result is read by popping the shadow
 * activity's queue of started intents.
 */
package com.syvolor.spin.one.main

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.AllAppsActivity
import com.syvolor.spin.one.page.activity.AppUpdateActivity
import com.syvolor.spin.one.page.activity.ContactActivity
import com.syvolor.spin.one.page.activity.LaunchActivity
import com.syvolor.spin.one.page.activity.NoteActivity
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's toolbar, drawer menu and back. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun toolbarAndDrawerOpenTheirScreensAndBackStepsOut() {
        val main = startMain().get()
        val started = shadowOf(main)
        val items = main.findViewById<LinearLayout>(R.id.x_toolbar_container)
        // progress bar, net icon, share, promo (com.example.dailyquiz is not installed)
        assertEquals(4, items.childCount)
        // Index two is share, which goes through a chooser.
        items.getChildAt(2).findViewById<View>(R.id.x_item_image).performClick()
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)
        // Index three is the promotion, which opens the store page of the promoted app.
        items.getChildAt(3).findViewById<View>(R.id.x_item_image).performClick()
        assertTrue(started.nextStartedActivity.dataString!!.endsWith("id=com.example.dailyquiz"))

        val menu = main.findViewById<NavigationView>(R.id.x_nav)
        // Each entry pairs a menu id with either the activity class it starts or the address it
        // opens.
        val opens = listOf(
            R.id.item_1 to NoteActivity::class.java.name, R.id.item_2 to LaunchActivity::class.java.name,
            R.id.item_3 to "market://details?id=com.syvolor.spin.one", R.id.item_5 to AppUpdateActivity::class.java.name,
            R.id.item_6 to ContactActivity::class.java.name, R.id.item_7 to AllAppsActivity::class.java.name,
            R.id.item_8 to "https://example.com/privacy", R.id.item_9 to "https://example.com/terms")
        for ((item, target) in opens) {
            menu.findViewById<View>(item).performClick()
            val intent = started.nextStartedActivity
            // Explicit intents carry a component and links carry only data, so comparing the class
            // name, or else the data string, covers both kinds.
            assertEquals(target, intent.component?.className ?: intent.dataString)
        }

        val drawer = main.findViewById<DrawerLayout>(R.id.x_drawer)
        val tabs = main.findViewById<TabLayout>(R.id.x_tabs_panel)
        // Opened without animation, so it is open at once; selecting tab 0 moves away from the
        // starting tab, which a later back press should restore.
        drawer.openDrawer(Gravity.START, false)
        tabs.getTabAt(0)!!.select()
        main.onBackPressed()
        // The drawer slides shut as frames are drawn
        assertTrue(waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.START) })
        // The first back only closes the drawer and leaves the tab unchanged.
        assertEquals(0, tabs.selectedTabPosition)
        main.onBackPressed()
        // The second back returns to the tab the screen started on without finishing; a third,
        // with nothing left to undo, finishes the activity.
        assertEquals(1, tabs.selectedTabPosition)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun faqAndPromoStayHiddenWhenTheConfigSaysSo() {
        val main = startMain { it.put("FAQEnable", false).getJSONObject("Promote").put("IsVisible", false) }.get()
        // With the promotion hidden, the toolbar has one item fewer than the four in the default
        // config.
        assertEquals(3, main.findViewById<LinearLayout>(R.id.x_toolbar_container).childCount)
        assertFalse(main.findViewById<NavigationView>(R.id.x_nav).menu.findItem(R.id.item_1).isVisible)
    }
}
