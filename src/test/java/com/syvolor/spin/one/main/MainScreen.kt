/*
 * Shared helpers for the main-screen tests: the application and its AppPrefs, starting
 * MainActivity after a config load with optional JSON edits, listing the dialogs still showing,
 * and clicking a dialog view found by its text.
 */
package com.syvolor.spin.one.main

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.openMain
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.AppPrefs
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

val app get() = RuntimeEnvironment.getApplication()!!
val prefs: AppPrefs get() = AppPrefs.getInstance(app)

/**
 * edit may change the config JSON before it is served; the default leaves it unchanged.
 */
fun startMain(edit: (JSONObject) -> Unit = {}): ActivityController<MainActivity> {
    loadConfig(edit)
    return openMain()
}

/** The showing dialogs, newest last. */
fun showing(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    // Searches depth first and returns the first match in child order, or null when nothing in the
    // tree matches.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/**
 * Resolves the string resource in the dialog's context; the double-bang fails the test when no
 * view shows that text.
 */
fun Dialog.click(textRes: Int) = window!!.decorView.withText(context.getString(textRes))!!.performClick()
