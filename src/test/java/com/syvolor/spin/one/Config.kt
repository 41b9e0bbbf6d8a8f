package com.syvolor.spin.one

import android.view.View
import android.widget.ProgressBar
import app.ui.listener.Action
import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.spin.one.cache.SpinDataLoader
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.AppPrefs
import example.config.ConfigServer
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/** Serves a copy of stubs/config from [folder], with [edit] applied to the object in index_21.json. */
fun serveConfig(folder: File = File("target/config-${System.nanoTime()}"), edit: (JSONObject) -> Unit = {}) {
    // A fresh folder per call by default, so one test's edits never reach another.
    File("stubs/config").copyRecursively(folder, overwrite = true)
    val index = File(folder, "index_21.json")
    // Keeps only the first config object of the array, with the edit applied.
    index.writeText(JSONArray().put(JSONArray(index.readText()).getJSONObject(0).also(edit)).toString())
    ConfigServer.start(folder)
}

/** The server's own switches for both checks, off: the launch screen goes on to its main views. */
val noChecks = { config: JSONObject -> config.put("LicenseCheck", false).put("StoreCheck", false); Unit }

/**
 * Behind the licence check: serves the config with [edit] and loads it as LaunchActivity does
 * (SpinDataLoader, on fresh prefs as on a new start, with an empty analytics list); returns the prefs.
 */
fun loadConfig(edit: (JSONObject) -> Unit = {}): AppPrefs {
    val app = RuntimeEnvironment.getApplication()
    // Events logged before this load would skew later counts.
    FirebaseAnalytics.getInstance(app).events.clear()
    // Drops the cached prefs so the load starts as on a new install.
    AppPrefs.getInstance(app).clearInstance()
    serveConfig(edit = edit)
    var loaded: Boolean? = null
    SpinDataLoader.load(ProgressBar(app), app,
        object : Action { override fun perform() { loaded = true } },
        object : Action { override fun perform() { loaded = false } })
    // Fails on a load error and on a timeout alike; loaded!! is reached only when it is non-null.
    assertTrue(waitUntil { loaded != null } && loaded!!)
    return AppPrefs.getInstance(app)
}

/** Starts MainActivity and waits for its two pages. */
fun openMain(): ActivityController<MainActivity> {
    // The gift's animation loops while the screen lives: frames come only as time is let pass.
    ShadowChoreographer.setPaused(true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Both pages are added asynchronously after setup.
    assertTrue(waitUntil { main.get().findViewById<View>(R.id.x_spin) != null && main.get().findViewById<View>(R.id.x_info_1) != null })
    return main
}
