/*
 * Shows a full-screen no-internet notice and keeps the user on it until the connection returns.
 * The back key works only once NetworkChecker reports a network; otherwise its toast is shown. A
 * connectivity change reported as connected closes the screen through the parent's back handling.
 * The layout, banner and text style are set up once in onCreate.
 */
package com.syvolor.common.net.state

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.lib.ui.R
import app.ui.base.NetworkAwareActivity

class NetworkActivity : NetworkAwareActivity() {

    /**
     * Left empty; leaving the screen is handled in onNetworkChanged instead.
     */
    override fun onNetworkStateChanged(context: Context?, connected: Boolean) {}

    /**
     * Offline, checkConnection shows its toast and the press is ignored; online, the normal back
     * behaviour runs.
     */
    override fun onBackPressed() {
        if (NetworkChecker.checkConnection(this))
            super.onBackPressed()
    }

    override fun onNetworkChanged(context: Context?, connected: Boolean) {
        if (!isFinishing)
            // Callbacks from NetworkDetector arrive on a ConnectivityManager thread, so closing
            // the screen is posted to the UI thread.
            runOnUiThread {
                // Leave this screen as soon as the connection is back
                if (connected)
                    // Calling super skips this class's own connection check in onBackPressed, so
                    // the screen closes unconditionally.
                    super.onBackPressed()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.skipNextNetworkCheck()
        super.onCreate(savedInstanceState)
        tools.exitFullscreen(this)
        setContentView(R.layout.l_a_network)

        val banner: AppCompatImageView = this.findViewById(R.id.x_banner_1)
        val textView: AppCompatTextView = this.findViewById(R.id.x_text)
        banner.setImageResource(R.drawable.v_net_disconnect)
        tools.setTextSizeRes(textView, R.dimen.dimen_16_sp)
        tools.setBold(textView)
        tools.setTextColorRes(textView, R.color.c_p_text_2)
        textView.setText(R.string.s_no_internet_connection)
    }
}
