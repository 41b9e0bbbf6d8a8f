/*
 * Chooses how an activity gets connectivity updates: a NetworkDetector callback on Lollipop and
 * later, otherwise a NetworkChangeReceiver registered for the broadcast action. The started flag
 * makes stop a no-op unless start ran, and stop clears the flag after unregistering, so start and
 * stop go in pairs.
 */
package com.syvolor.common.net.state

import android.app.Activity
import android.content.IntentFilter
import app.platform.version.AndroidVersion

class NetworkMonitor(private val activity: Activity) {

    private lateinit var networkDetector: NetworkDetector

    private val receiver: NetworkChangeReceiver = NetworkChangeReceiver()

    private var started = false

    fun start(networkStatus: NetworkStatusListener) {
        started = true
        if (AndroidVersion.isLollipop()) {
            // The detector is created on the first start and reused by later start calls.
            if (!::networkDetector.isInitialized)
                networkDetector = NetworkDetector(activity)
            networkDetector.startListening(networkStatus)
        } else {
            receiver.setListener(networkStatus)
            activity.registerReceiver(receiver, IntentFilter(NetworkHelper.getAction()))
        }
    }

    fun stop() {
        if (started) {
            if (AndroidVersion.isLollipop()) {
                networkDetector.stopListening()
            } else
                activity.unregisterReceiver(receiver)
            started = false
        }
    }
}
