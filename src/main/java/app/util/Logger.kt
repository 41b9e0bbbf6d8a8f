package app.util

import android.util.Log

object Logger {
    var debugEnabled = false
    fun logError(param1 : Any, param2 : Any) {
        if (debugEnabled) Log.e(param1.toString(), param2.toString())
    }
}
