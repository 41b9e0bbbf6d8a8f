/*
 * Starts NetworkActivity from the given context and does nothing when the context is null.
 */
package app.util

import android.content.Context
import android.content.Intent
import com.syvolor.common.net.state.NetworkActivity

open class NetworkLauncher {
    fun openNetworkActivity(context: Context?) {
        if (context == null) return
        val intent = Intent(context, NetworkActivity::class.java)
        context.startActivity(intent)
    }
}
