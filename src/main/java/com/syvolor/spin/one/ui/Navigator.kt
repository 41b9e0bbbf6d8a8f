/*
 * Starts the app's screens. Each method builds an explicit Intent for one activity class and
 * starts it from the caller's context, with no extras or flags. openAppUpdate alone requires an
 * Activity rather than any Context.
 */
package com.syvolor.spin.one.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvolor.spin.one.page.activity.AllAppsActivity
import com.syvolor.spin.one.page.activity.AppUpdateActivity
import com.syvolor.spin.one.page.activity.ContactActivity
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.page.activity.NoteActivity

class Navigator() {
    fun openMain(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
    }

    fun openNote(context: Context) {
        val intent = Intent(context, NoteActivity::class.java)
        context.startActivity(intent)
    }

    fun openContact(context: Context) {
        val intent = Intent(context, ContactActivity::class.java)
        context.startActivity(intent)
    }

    fun openAppUpdate(activity: Activity) {
        val intent = Intent(activity, AppUpdateActivity::class.java)
        activity.startActivity(intent)
    }

    fun openAllApps(context: Context) {
        val intent = Intent(context, AllAppsActivity::class.java)
        context.startActivity(intent)
    }
}
