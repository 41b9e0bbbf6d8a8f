/*
 * Sets the shadow ConnectivityManager's capabilities for the current active network. Code under
 * test then finds it online with the given transport, or offline.
 */
package com.syvolor.spin.one

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives the active network [transport] when [online], no transport otherwise. */
fun setOnline(context: Context, online: Boolean, transport: Int = NetworkCapabilities.TRANSPORT_WIFI) {
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    // Capabilities with no transport type count as no connection.
    if (online) shadowOf(capabilities).addTransportType(transport)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}
