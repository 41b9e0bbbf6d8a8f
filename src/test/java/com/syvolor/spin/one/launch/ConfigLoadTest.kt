package com.syvolor.spin.one.launch

import android.widget.ProgressBar
import app.kit.common.net.http.HttpRequest
import app.ui.listener.Action
import com.syvolor.spin.one.cache.SpinDataLoader
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.serveConfig
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigLoadTest {
    /**
     * Each serveConfig below gets a new folder, so one case's files never carry into the next.
     */
    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = ConfigServer.stop()

    /** HttpRequest gives the body of a 2xx answer as UTF-8 and throws IOException on another status. */
    @Test
    fun httpStatus() {
        ConfigServer.start(File("stubs/config"))
        // The Hindi app name passes only if the body is decoded as UTF-8.
        assertTrue(HttpRequest("https://config.example/apps.json", "GET", 5000).execute().contains("शब्द सीढ़ी"))
        val error = assertThrows(IOException::class.java) { HttpRequest("https://config.example/none.json", "GET", 5000).execute() }
        // The status code leads the exception message.
        assertTrue(error.message, error.message!!.startsWith("HTTP 404"))
    }

    /** A key missing from the config, or an error status on the app list, fails the load after the prefs were partly filled: they are dropped and the failure action runs. */
    @Test
    fun failedLoadDropsPrefs() {
        serveConfig(folder.newFolder()) { it.remove("AppList") }
        loadFails()
        val noAppList = folder.newFolder()
        serveConfig(noAppList)
        // Deleting apps.json makes the app list request answer with an error status (404, as in
        // httpStatus).
        File(noAppList, "apps.json").delete()
        loadFails()
    }

    /** A second load on the same prefs instance (the launch screen opened again) gives each enabled app and each vendor once. */
    @Test
    fun reloadListsOnce() {
        // loadConfig already ran one load on this prefs instance, so the load below is the second.
        val prefs = loadConfig()
        assertEquals("loaded", load())
        // Any leftover entries from the first load would show here as a repeated vendor or as four
        // apps.
        assertEquals(listOf("com.android.vending"), prefs.names)
        assertEquals(2, prefs.apps.size)
    }

    private fun loadFails() {
        // Taken before the load, so it still holds the partly filled FAQ after a failure replaces
        // the shared instance.
        val prefs = AppPrefs.getInstance(context)
        assertEquals("failed", load())
        assertTrue(prefs.faq.isNotEmpty() && AppPrefs.getInstance(context).faq.isEmpty())
    }

    private fun load(): String {
        var result = ""
        // Each action writes result. The load may finish later, so waitUntil polls until one of
        // them has run.
        SpinDataLoader.load(ProgressBar(context), context, object : Action { override fun perform() { result = "loaded" } }, object : Action { override fun perform() { result = "failed" } })
        assertTrue(waitUntil { result != "" })
        return result
    }
}
