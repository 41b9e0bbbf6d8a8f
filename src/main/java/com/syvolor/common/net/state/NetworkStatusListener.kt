/*
 * Callback for connectivity changes; context is null when the change comes from NetworkDetector.
 */
package com.syvolor.common.net.state

import android.content.Context

interface NetworkStatusListener {
    fun onNetworkChanged(context: Context?, connected: Boolean)
}
