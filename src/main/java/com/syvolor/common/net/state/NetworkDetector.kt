/*
 * Listens for network changes on API 21 and later through ConnectivityManager callbacks and
 * forwards each change to a NetworkStatusListener. startListening registers a callback for
 * internet-capable networks, and stopListening unregisters it, so stopListening must follow a
 * startListening call. The callback keeps its own set of live networks and reports each arrival or
 * loss.
 */
package com.syvolor.common.net.state

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class NetworkDetector(activity: Activity) {

    private val connectivityManager =
        activity.getSystemService(Activity.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Set only by startListening; calling stopListening before it throws, because the lateinit
     * field is still unset.
     */
    private lateinit var callback: ConnectivityManager.NetworkCallback

    fun startListening(networkStatus: NetworkStatusListener) {
        // The transport types are alternatives, so any network with internet capability over
        // cellular, Wi-Fi or VPN matches the request.
        val request = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        }.build()

        callback = object : ConnectivityManager.NetworkCallback() {
            // Fires per network, so losing one reports false only when no other still serves.
            private val networks = HashSet<Network>()
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                networks.add(network)
                // Context is null because the callback has none to pass on; an arrival always
                // reports connected.
                networkStatus.onNetworkChanged(null, true)
            }
            override fun onLost(network: Network) {
                super.onLost(network)
                networks.remove(network)
                // Example: after Wi-Fi and cellular both become available, losing Wi-Fi leaves one
                // entry and reports true; losing cellular next empties the set and reports false.
                networkStatus.onNetworkChanged(null, networks.isNotEmpty())
            }
        }
        connectivityManager.registerNetworkCallback(request, callback)
    }

    fun stopListening() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
