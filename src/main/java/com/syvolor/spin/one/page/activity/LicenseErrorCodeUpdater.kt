/*
 * On the UI thread, logs the integer it receives as a license error, hides the dialog's spinner
 * and sets the title to the retry text with the code on a second line; the dialog stays open.
 */
package com.syvolor.spin.one.page.activity

import android.view.View
import app.analytics.Analytics
import app.popup.LicenseDialog
import com.syvolor.spin.one.R

// Called by the license checker on an application error; shows the code in the dialog.
internal class LicenseErrorCodeUpdater(private val launchActivity: LaunchActivity, private val dialog: LicenseDialog) :
    (Int) -> Unit {
    override fun invoke(errorCode: Int) {
        launchActivity.runOnUiThread {
            Analytics.get(launchActivity).logLicenseError(errorCode.toString())
            dialog.progressBar.visibility = View.INVISIBLE
            // Example: code 3 gives the retry text, a newline, then s_application_error formatted
            // with "3".
            val message = launchActivity.getString(R.string.s_unlicensed_dialog_retry_body) + "\n" +
                String.format(launchActivity.getString(R.string.s_application_error), errorCode.toString())
            dialog.titleTv.text = message
        }
    }
}
