/*
 * On the UI thread, logs the code as a license allow and continues start-up: a spinLocked run
 * still has to pass the store check, and any other run builds the main views at once. In both
 * cases the licensing dialog's spinner is then hidden and the dialog dismissed.
 */
package com.syvolor.spin.one.page.activity

import android.view.View
import app.analytics.Analytics
import com.syvolor.spin.one.ui.AppPrefs

internal class LicenseRetryRunnable(private val handler: LicenseErrorHandler, private val code: Int) :
    Runnable {
    override fun run() {
        Analytics.get(handler.launchActivity).logLicenseAllow(code.toString())
        if (AppPrefs.getInstance(handler.launchActivity).spinLocked) {
            handler.launchActivity.runLicenseCheck(handler.openMain)
        } else {
            handler.launchActivity.setViewsVisible(true)
            handler.launchActivity.setupMainViews(handler.openMain)
        }
        handler.dialog.progressBar.visibility =
            View.INVISIBLE

        handler.dialog.dismiss()
    }
}
