/*
 * Watches connectivity while the activity is in the foreground and reports each change to the
 * subclass through onNetworkStateChanged on the UI thread. The monitor is built in onCreate,
 * started in onResume, and stopped in onPause and onStop. onResume also reports the current state
 * at once unless skipNextNetworkCheck was called. A lost connection opens the network screen
 * through a NetworkLauncher created when first needed.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import app.util.NetworkLauncher
import app.view.ViewUtils
import com.syvolor.common.net.state.NetworkHelper
import com.syvolor.common.net.state.NetworkMonitor
import com.syvolor.common.net.state.NetworkStatusListener

abstract class NetworkAwareActivity : LocaleActivity(), NetworkStatusListener {
    /**
     * Monitors network status.
     */
    private var networkMonitor: NetworkMonitor? = null
    private var networkLauncher: NetworkLauncher? = null
    /**
     * While this is true, the next onResume reports the current state directly.
     * skipNextNetworkCheck clears it for a single resume.
     */
    private var skipNextCheck = true

    val tools = ViewUtils()

    override fun onNetworkChanged(context: Context?, connected: Boolean) {
        // Reports that arrive after finish() are dropped.
        if (!isFinishing) {
            runOnUiThread {
                onNetworkStateChanged(context, connected)

                if (!connected) {
                    if(networkLauncher == null){
                        networkLauncher = NetworkLauncher()
                    }

                    networkLauncher!!.openNetworkActivity(this)
                }
            }
        }
    }

    /**
     * Override this method to implement network state behavior.
     *
     * @param context The context the change was reported with.
     * @param connected Whether a network connection is available.
     */
    abstract fun onNetworkStateChanged(context: Context?, connected: Boolean)

    ///region Activity LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initNetworkMonitor()
    }

    override fun onPause() {
        networkMonitor?.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        checkNetwork()
    }

    override fun onStop() {
        networkMonitor?.stop()
        super.onStop()
    }
    ///endregion

    ///region Internal Methods
    private fun checkNetwork() {
        // start runs on every resume, and pause or stop ends it again.
        networkMonitor?.start(this)

        if (skipNextCheck) {
            // For example, after skipNextNetworkCheck one resume skips this report and sets the
            // flag back, so the next resume reports again.
            onNetworkChanged(this, NetworkHelper.isConnected(this))
        } else {
            skipNextCheck = true
        }
    }

    private fun initNetworkMonitor() {
        // The monitor is created only here, so the null-safe calls in the other callbacks do
        // nothing before onCreate.
        networkMonitor = NetworkMonitor(this)
    }

    fun skipNextNetworkCheck() {
        skipNextCheck = false
    }
    ///endregion
}
