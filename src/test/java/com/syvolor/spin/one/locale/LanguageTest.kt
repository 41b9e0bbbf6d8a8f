/*
 * Covers language switching: setNewLocale on the launch screen, LanguageManager's stored language
 * and its alternate, and the fallback chain of AppEntry texts. The first test lets the first
 * launch fail before switching. It then builds the screen from the restart intent against a served
 * config to see the list in Hindi. The chosen language outlives the manager instance, since a new
 * LanguageManager reads the updated value back.
 */
package com.syvolor.spin.one.locale

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.locale.LanguageManager
import app.ui.base.BaseApplication
import com.syvolor.spin.one.R
import com.syvolor.spin.one.cache.AppEntry
import com.syvolor.spin.one.cache.AppText
import com.syvolor.spin.one.noChecks
import com.syvolor.spin.one.page.activity.LaunchActivity
import com.syvolor.spin.one.serveConfig
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule val folder = TemporaryFolder()

    @After
    fun stop() = ConfigServer.stop()

    /** setNewLocale saves the language and restarts the screen, which comes up in it with the app list texts in it. */
    @Test
    fun newLocaleRestartsScreenInIt() {
        val first = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // No server runs yet, so waiting for Proceed ensures the first load has ended before the
        // locale changes.
        assertTrue(waitUntil { first.findViewById<View>(R.id.x_proceed).visibility == View.VISIBLE })
        first.setNewLocale("hi", false, LaunchActivity::class.java)
        assertEquals("hi", BaseApplication.localeManager!!.getLanguage())
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
        // The restart clears the task and starts a new one, so the old screen is not left
        // underneath.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags)

        serveConfig(folder.root, noChecks)
        // The restart intent is passed in, so the screen is built the way that intent would start
        // it.
        val screen = Robolectric.buildActivity(LaunchActivity::class.java, restart).setup().get()
        assertEquals("hi", screen.resources.configuration.locales[0].language)
        val list = screen.findViewById<RecyclerView>(R.id.x_listview)
        assertTrue(waitUntil { list.childCount == 2 })
        // The first row's name comes from the app list's "hi" text, not from the English one.
        assertEquals("शब्द सीढ़ी", list.getChildAt(0).findViewById<TextView>(R.id.x_txt_1).text.toString())
    }

    /** English is the default; the alternate toggles between the two; an update is kept and put first in the locales. */
    @Test
    fun languageManager() {
        val context = RuntimeEnvironment.getApplication()
        val manager = LanguageManager(context)
        assertEquals("en" to "hi", manager.getLanguage() to manager.getAlternateLanguage())
        val localized = manager.updateLanguage(context, "hi")
        assertEquals("hi", localized.resources.configuration.locales[0].language)
        // A new manager reads "hi" back, and the old manager's alternate has flipped to English,
        // so the alternate follows the current language rather than being fixed at construction.
        assertEquals("hi" to "en", LanguageManager(context).getLanguage() to manager.getAlternateLanguage())
    }

    /** Texts fall back from the asked language to English, then to an empty text. */
    @Test
    fun appTextFallback() {
        val entry = AppEntry()
        // Even with no texts at all, getText returns an object; only its name is null.
        assertNull(entry.getText("hi").name)
        entry.texts["en"] = AppText().apply { name = "Word Ladder" }
        assertEquals("Word Ladder", entry.getText("hi").name)
        entry.texts["hi"] = AppText().apply { name = "शब्द सीढ़ी" }
        assertEquals("शब्द सीढ़ी", entry.getText("hi").name)
    }
}
