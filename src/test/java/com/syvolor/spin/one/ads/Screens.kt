package com.syvolor.spin.one.ads

import android.widget.ProgressBar
import app.ui.listener.Action
import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.spin.one.cache.SpinDataLoader
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.point.HomeFragment
import com.syvolor.spin.one.point.SpinFragment
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

val analytics: FirebaseAnalytics get() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

/** Events logged for the ad [adName] (its event_action values, in order). */
fun adEvents(adName: String) =
    analytics.events.filter { it.params.getString("ad_name") == adName }.map { it.params.getString("event_action") }

/**
 * Serves stubs/config with [edit] applied to index_21.json and loads it as LaunchActivity does
 * (SpinDataLoader against the config server, on fresh prefs); returns the loaded prefs.
 */
fun loadConfig(edit: ((String) -> String)? = null): AppPrefs {
    val app = RuntimeEnvironment.getApplication()
    analytics.events.clear()
    val folder = File("target/config-${System.nanoTime()}")
    File("stubs/config").copyRecursively(folder)
    if (edit != null) File(folder, "index_21.json").run {
        val text = readText()
        writeText(edit(text).also { assertTrue("the edit matched nothing", it != text) })
    }
    ConfigServer.start(folder)
    AppPrefs.getInstance(app).clearInstance()
    var loaded: Boolean? = null
    SpinDataLoader.load(ProgressBar(app), app,
        object : Action { override fun perform() { loaded = true } },
        object : Action { override fun perform() { loaded = false } })
    assertTrue(waitUntil { loaded != null } && loaded!!)
    return AppPrefs.getInstance(app)
}

/**
 * Opens the main screen and waits for its spin page. The gift's bounce restarts itself for as long
 * as the screen lives: frames must wait for the looper's clock, or idling never ends.
 */
fun openSpinPage(): Pair<MainActivity, SpinFragment> {
    ShadowChoreographer.setPaused(true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    var spin: SpinFragment? = null
    assertTrue(waitUntil {
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        spin = home?.childFragmentManager?.fragments?.filterIsInstance<SpinFragment>()?.firstOrNull { it.view != null }
        spin != null
    })
    return main to spin!!
}
