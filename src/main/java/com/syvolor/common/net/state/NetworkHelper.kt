/*
 * Static helpers that answer whether the device has a usable connection, plus the action string of
 * the legacy connectivity broadcast that NetworkChangeReceiver and NetworkMonitor both match on.
 * On Marshmallow and later the answer comes from the active network's capabilities; below that it
 * comes from the type in the older NetworkInfo.
 */
package com.syvolor.common.net.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.platform.version.AndroidVersion

class NetworkHelper {
    companion object {

        private val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

        fun getAction() = CONNECTIVITY_ACTION

        fun isNetworkAvailable(context: Context): Boolean {
            val connectionManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From API 23, Wi-Fi, cellular or Ethernet transport on the active network counts as
            // available; any other transport alone gives false. When there is no active network,
            // the capabilities are null and the result is false.
            return if (AndroidVersion.isMarshmallow()) {
                val capabilities =
                    connectionManager.getNetworkCapabilities(connectionManager.activeNetwork)
                if (capabilities != null) {
                    when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                        else -> false
                    }
                } else
                    false
            } else {
                // Before API 23, only a mobile or Wi-Fi type counts, and the connection state is
                // not read; Ethernet gives false on this path.
                val networkInfo = connectionManager.activeNetworkInfo
                (networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_MOBILE ||
                        networkInfo.type == ConnectivityManager.TYPE_WIFI))
            }
        }

        /**
         * On API 23 and later this is the same check as isNetworkAvailable; before that it uses
         * NetworkInfo.isConnected for any network type instead of filtering by type.
         */
        fun isConnected(context: Context): Boolean {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return if (AndroidVersion.isMarshmallow()) {
                isNetworkAvailable(context)
            } else {
                val info = connectivity.activeNetworkInfo
                (info != null && info.isConnected)
            }
        }
    }
}
