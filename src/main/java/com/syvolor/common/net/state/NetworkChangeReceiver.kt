/*
 * Broadcast receiver for the legacy connectivity-change action. On each matching intent it
 * recomputes availability through NetworkHelper and passes the result to its one listener, if one
 * is set.
 */
package com.syvolor.common.net.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver : BroadcastReceiver() {
    private var listener: NetworkStatusListener? = null

    /**
     * A later call replaces the earlier listener; until the first call, broadcasts are ignored.
     */
    fun setListener(networkStatus: NetworkStatusListener) {
        listener = networkStatus
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == NetworkHelper.getAction())
            listener?.apply {
                onNetworkChanged(context, NetworkHelper.isNetworkAvailable(context))
            }
    }
}
