/*
 * Gathers package-manager checks, device description text and an installer check.
 * checkAppAndPrompt chains isPackageInstalled and then isPackageEnabled, and it can show a toast
 * naming the app when a step fails. getDeviceInfo builds labelled lines from getAndroidVersion,
 * getDeviceName and a ViewUtils screen size. The companion's checkInstallerVendor reads the
 * installer package name and reports the outcome through a ViewLifecycle callback.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import app.R
import app.ui.listener.ViewLifecycle
import app.view.ViewUtils
import java.util.ArrayList
import java.util.Locale

class AppUtils {
    /**
     * Null or empty input returns an empty string. Otherwise only the first character is
     * upper-cased and the rest is kept as is, so "abc x" becomes "Abc x".
     */
    private fun capitalize(s: String?): String {
        if (s == null || s == "") {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    /**
     * Returns the ApplicationInfo.enabled flag; a package the manager cannot find counts as
     * disabled.
     */
    fun isPackageEnabled(uri: String, context: Context): Boolean {
        var app_enabled = false
        try {
            val ai = context.getPackageManager().getApplicationInfo(uri, 0)
            app_enabled = ai.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            app_enabled = false
        }
        return app_enabled
    }

    /**
     * A null name or a NameNotFoundException gives false. The result depends only on whether the
     * lookup succeeds.
     */
    fun isPackageInstalled(uri: String?, context: Context): Boolean {
        val packageManager = context.packageManager
        var appInstalled: Boolean
        if (uri != null) {
            try {
                packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
                appInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                appInstalled = false
            }
        } else {
            appInstalled = false
        }
        return appInstalled
    }

    /**
     * Returns true only when the package is both installed and enabled. With toastIfInvalid set,
     * the first failing step shows a short toast. Any exception is swallowed, and the method then
     * returns false.
     */
    fun checkAppAndPrompt(
        activity: Activity,
        packageName: String,
        appName: String,
        toastIfInvalid: Boolean
    ): Boolean {
        var appReady = false
        try {
            val isInstalled = isPackageInstalled(packageName, activity)
            if (isInstalled) {
                val isEnabled = isPackageEnabled(packageName, activity.applicationContext)
                if (isEnabled) {
                    appReady = true
                } else if (toastIfInvalid) {
                    val sMessage = activity.getString(R.string.s_please_enable_x)
                    // String.replace swaps every capital X in the resource text for appName, not
                    // only the first one.
                    val message = sMessage.replace("X", appName)
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            } else if (toastIfInvalid) {
                val sMessage = activity.getString(R.string.s_please_install_x)
                val message = sMessage.replace("X", appName)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
        }
        return appReady
    }

    /**
     * Builds four newline-terminated lines. The resolution line joins dims[0] and dims[1] with an
     * "x", so 1080 and 2400 give "1080x2400".
     */
    fun getDeviceInfo(tools : ViewUtils, activity: Activity): String {
        val dims = tools.getScreenSize(activity)
        val sb = StringBuilder()
        sb.append(activity.getString(R.string.s_dont_delete) + "\n")
        sb.append(activity.getString(R.string.s_os) + " " + getAndroidVersion() + "\n")
        sb.append(activity.getString(R.string.s_device) + " " + getDeviceName() + "\n")
        sb.append(activity.getString(R.string.s_resolution) + " " + dims[0]
                + "x" + dims[1] + "\n")
        return sb.toString()
    }

    /**
     * When the model already contains the manufacturer (ignoring case), only the capitalized model
     * is returned. Otherwise the capitalized manufacturer is put in front. For example,
     * manufacturer "acme" with model "Acme One" gives "Acme One", while with model "Z1" it gives
     * "Acme Z1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.lowercase(Locale.getDefault()).contains(manufacturer.lowercase(Locale.getDefault()))) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Returns the API level number as text, for example "33", not a release name.
     */
    fun getAndroidVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    companion object {
        /**
         * onHide runs only for an accepted installer, and the method returns right after it. A
         * null package manager, an empty installer name, a rejected vendor or any exception all
         * fall through to onShow.
         */
        fun checkInstallerVendor(
            context: Context,
            vendorList: ArrayList<String>,
            storeVersionListener : ViewLifecycle
        ) {
            try {
                val packageManager: PackageManager? = context.packageManager
                // A null installer name becomes the empty string, which never counts as valid. The
                // name is trimmed before it is compared with the list.
                val installerPackage: String = if (packageManager != null) {
                    packageManager.getInstallerPackageName(context.packageName)?.trim()
                        ?.toString() ?: ""
                } else {
                    ""
                }
                // With no vendor list any installer counts; otherwise it must be one of the listed vendors
                val isValidInstaller: Boolean = if (vendorList.isEmpty()) {
                    installerPackage != ""
                } else {
                    installerPackage != "" && vendorList.contains(installerPackage)
                }
                if (isValidInstaller) {
                    storeVersionListener.onHide()
                    return
                }
            } catch (e: Exception) {
            }
            storeVersionListener.onShow()
        }
    }
}
