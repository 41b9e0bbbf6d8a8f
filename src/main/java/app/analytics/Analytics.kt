/*
 * Builds Bundles of string parameters for ad, error, license and store-check events and passes
 * each to the inherited logEvent under an event name. License results all share the "app_license"
 * name and store-check results share "store_check"; the event_action value tells the outcomes
 * apart. One instance is shared through the companion's get.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

class Analytics(context: Context) : EventTracker(context) {
    companion object {
        private var INSTANCE: Analytics? = null

        /**
         * The first call creates the instance from its context; later calls return that instance
         * and ignore their context argument.
         */
        fun get(context: Context): Analytics = INSTANCE ?: Analytics(context).also { INSTANCE = it }
    }

    /**
     * eventType becomes the event name, and the other five arguments become string parameters
     * under fixed keys.
     */
    fun logErrorEvent(eventType: String, pageName: String, adName: String, eventAction: String, errorCode: String, errorMessage: String) {
        val event = Bundle()
        event.putString("page_name", pageName)
        event.putString("ad_name", adName)
        event.putString("event_action", eventAction)
        event.putString("error_code", errorCode)
        event.putString("error_message", errorMessage)
        this.logEvent(eventType, event)
    }

    /**
     * Same as logErrorEvent but without the error_code and error_message keys.
     */
    fun logAdEvent(eventType: String, pageName: String, adName: String, eventAction: String) {
        val event = Bundle()
        event.putString("page_name", pageName)
        event.putString("ad_name", adName)
        event.putString("event_action", eventAction)
        this.logEvent(eventType, event)
    }

    /**
     * "allow" here, "dont_allow" in logLicenseDeny and "error_code" in logLicenseError separate
     * the three outcomes of one event name.
     */
    fun logLicenseAllow(policyCode: String) {
        val event = Bundle()
        event.putString("event_action", "allow")

        event.putString("policy_code", policyCode)
        this.logEvent("app_license", event)
    }

    fun logLicenseDeny(policyCode: String) {
        val event = Bundle()
        event.putString("event_action", "dont_allow")
        event.putString("policy_code", policyCode)
        this.logEvent("app_license", event)
    }

    fun logLicenseError(errorCode: String) {
        val event = Bundle()
        // The literal "error_code" marks the action, while the actual code goes in the error_code
        // parameter.
        event.putString("event_action", "error_code")
        event.putString("error_code", errorCode)
        this.logEvent("app_license", event)
    }

    fun logStoreCheckAllow() {
        val event = Bundle()
        event.putString("event_action", "allow")
        this.logEvent("store_check", event)
    }

    fun logStoreCheckDeny() {
        val event = Bundle()
        event.putString("event_action", "dont_allow")
        this.logEvent("store_check", event)
    }
}
