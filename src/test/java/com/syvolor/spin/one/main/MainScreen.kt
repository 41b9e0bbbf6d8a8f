package com.syvolor.spin.one.main

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.listener.Action
import com.syvolor.spin.one.R
import com.syvolor.spin.one.cache.SpinDataLoader
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.AppPrefs
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

val app get() = RuntimeEnvironment.getApplication()!!
val prefs: AppPrefs get() = AppPrefs.getInstance(app)

/**
 * Behind the licence check: serves a copy of stubs/config whose index_21.json [edit] changed first,
 * and loads it as LaunchActivity does (a fresh AppPrefs, as on a new start).
 */
fun loadConfig(edit: (JSONObject) -> Unit = {}) {
    prefs.clearInstance()
    val folder = Files.createTempDirectory("config").toFile()
    File("stubs/config").copyRecursively(folder)
    val index = File(folder, "index_21.json")
    index.writeText(JSONArray().put(JSONArray(index.readText()).getJSONObject(0).also(edit)).toString())
    ConfigServer.start(folder)
    var loaded = false
    SpinDataLoader.load(ProgressBar(app), app, object : Action {
        override fun perform() { loaded = true }
    }, null)
    assertTrue(waitUntil { loaded })
}

/** Starts MainActivity and waits for its two pages. */
fun openMain(): ActivityController<MainActivity> {
    // The gift's animation loops while the screen lives: frames come only as time is let pass.
    ShadowChoreographer.setPaused(true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    assertTrue(waitUntil { main.get().findViewById<View>(R.id.x_spin) != null && main.get().findViewById<View>(R.id.x_info_1) != null })
    return main
}

fun startMain(edit: (JSONObject) -> Unit = {}): ActivityController<MainActivity> {
    loadConfig(edit)
    return openMain()
}

/** The showing dialogs, newest last. */
fun showing(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun Dialog.click(textRes: Int) = window!!.decorView.withText(context.getString(textRes))!!.performClick()
