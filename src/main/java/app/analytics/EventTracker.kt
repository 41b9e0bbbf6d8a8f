/*
 * Sends named events with Bundle parameters to Firebase Analytics and, when Logger debugging is
 * on, also logs them as JSON. Subclasses may override release; here it does nothing.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.util.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

open class EventTracker(context: Context) {

    private var firebaseAnalytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)

    fun logEvent(eventType: String, data: Bundle) {
        if (Logger.debugEnabled) {
            val logMessage = JSONObject()
            for (key in data.keySet()) {
                // getString yields null for non-string values, and putting null removes the key,
                // so such entries are left out of the debug log only.
                logMessage.put(key, data.getString(key))
            }
            Logger.logError(
                tag = "FirebaseEventClient",
                message = "event_type: $eventType\n$logMessage"
            )
        }
        firebaseAnalytics?.logEvent(eventType, data)
    }


    open fun release() {
        // do nothing by default.
    }
}
