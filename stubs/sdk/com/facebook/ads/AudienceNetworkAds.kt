// Stand-in for the ad network SDK's AudienceNetworkAds and AdSettings (com.facebook.ads), which no
// registry here serves: only the members the app calls.
package com.facebook.ads

import android.content.Context
import android.util.Log

object AudienceNetworkAds {
    @JvmStatic
    fun initialize(context: Context) {
        // Only logs here, while the SDK's initialize sets the SDK up.
        Log.i("AudienceNetworkAds", "initialized for ${context.packageName}")
    }
}

object AdSettings {
    /** Test device ids stay registered for every later request in the process. */
    val testDevices: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())

    @JvmStatic
    fun addTestDevice(deviceIdHash: String) {
        testDevices.add(deviceIdHash)
    }
}
