/*
 * Sends error messages to Logcat only while debugEnabled is true, turning tag and message into
 * strings with toString.
 */
package app.util

import android.util.Log

object Logger {
    var debugEnabled = false
    fun logError(tag : Any, message : Any) {
        if (debugEnabled) Log.e(tag.toString(), message.toString())
    }
}
