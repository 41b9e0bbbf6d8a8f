/*
 * Gives a one-shot connectivity check for an activity. It returns NetworkHelper's availability
 * answer and, when offline and show is true, pops a short toast asking the user to check the
 * connection.
 */
package com.syvolor.common.net.state

import android.app.Activity
import android.widget.Toast
import app.lib.ui.R

object NetworkChecker {
    fun checkConnection(
        activity: Activity,
        show: Boolean = true
    ): Boolean {
        return if (!NetworkHelper.isNetworkAvailable(activity)) {
            if (show)
                Toast.makeText(
                    activity,
                    R.string.s_please_check_your_net_connection_and_try_again,
                    Toast.LENGTH_SHORT
                ).show()
            return false
        } else true
    }
}
