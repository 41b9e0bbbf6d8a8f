/*
 * Displays a code in the same way as LicenseErrorCodeUpdater, but logs it as a license deny; the
 * dialog stays open so the user can choose.
 */
package com.syvolor.spin.one.page.activity

import android.view.View
import app.analytics.Analytics
import app.popup.LicenseDialog
import com.syvolor.spin.one.R

// Called by the license checker when access is denied; shows the code in the dialog.
internal class LicenseErrorTextUpdater(private val launchActivity: LaunchActivity, private val dialog: LicenseDialog) :
    (Int, Boolean) -> Unit {
    override fun invoke(errorCode: Int, retry: Boolean) {
        launchActivity.runOnUiThread {
            Analytics.get(launchActivity).logLicenseDeny(errorCode.toString())
            dialog.progressBar.visibility = View.INVISIBLE
            val message = launchActivity.getString(R.string.s_unlicensed_dialog_retry_body) + "\n" +
                String.format(launchActivity.getString(R.string.s_application_error), errorCode.toString())
            dialog.titleTv.text = message
        }
    }
}
