package com.syvolor.spin.one.page.activity

import app.popup.LicenseDialog

// Called by the license checker when access is allowed; continues start-up on the UI thread.
internal class LicenseErrorHandler(val launchActivity: LaunchActivity, val openMain: Boolean, val dialog: LicenseDialog) :
    (Int) -> Unit {
    /**
     * Result codes arrive from the checker, which may call back off the main thread, so all work
     * is posted to the UI thread.
     */
    override fun invoke(errorCode: Int) {
        postErrorCode(errorCode)
    }

    private fun postErrorCode(errorCode: Int) {
        launchActivity.runOnUiThread(LicenseRetryRunnable(this, errorCode))
    }
}
