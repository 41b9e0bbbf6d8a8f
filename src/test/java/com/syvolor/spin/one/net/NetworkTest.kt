/*
 * Drives the connectivity callbacks by hand under Robolectric. Losing the active network starts
 * NetworkActivity through the application. That screen refuses back while offline and finishes
 * once a network is reported again. A second test checks which transports NetworkHelper counts as
 * connected and that a quiet NetworkChecker check shows no toast.
 */
package com.syvolor.spin.one.net

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.syvolor.common.net.state.NetworkActivity
import com.syvolor.common.net.state.NetworkChecker
import com.syvolor.common.net.state.NetworkHelper
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.LaunchActivity
import com.syvolor.spin.one.setOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /** Losing the last network opens NetworkActivity, which refuses back while offline and closes when it is back. */
    @Test
    fun offlineScreen() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val manager = launch.getSystemService(ConnectivityManager::class.java)
        // Sets the state with setOnline, sends every registered callback onAvailable or onLost for
        // the active network, then idles the main looper so the reactions run before the asserts.
        val report = { online: Boolean ->
            setOnline(launch, online)
            shadowOf(manager).networkCallbacks.toList().forEach { if (online) it.onAvailable(manager.activeNetwork!!) else it.onLost(manager.activeNetwork!!) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Another network that comes and goes leaves the device online.
        val other = ShadowNetwork.newInstance(7)
        // Network 7 comes and goes while the active one stays, so losing it must not count as
        // offline. The callbacks are copied first, so one that registers or unregisters while
        // being called cannot change the list being walked.
        shadowOf(manager).networkCallbacks.toList().forEach { it.onAvailable(manager.activeNetwork!!); it.onAvailable(other); it.onLost(other) }
        shadowOf(Looper.getMainLooper()).idle()
        // Starts are recorded on the application, so that is where the offline screen is looked
        // for.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        report(false)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NetworkActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(NetworkActivity::class.java, intent).setup().get()
        // Back while offline leaves the screen open and shows the check-connection toast instead.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.s_please_check_your_net_connection_and_try_again), ShadowToast.getTextOfLatestToast())
        report(true)
        // The same callbacks that opened the screen now close it.
        assertTrue(screen.isFinishing)
    }

    /** Wi-Fi, cellular and ethernet count as a connection, a VPN alone does not; a quiet check shows no toast. */
    @Test
    fun whatCountsAsConnected() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (transport in listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN)) {
            setOnline(activity, true, transport)
            // VPN alone gives false; Wi-Fi, cellular and ethernet give true.
            assertEquals(transport != NetworkCapabilities.TRANSPORT_VPN, NetworkHelper.isConnected(activity))
        }
        // VPN was the last transport set, so the check fails; show = false keeps it from showing
        // any toast.
        assertFalse(NetworkChecker.checkConnection(activity, show = false))
        assertNull(ShadowToast.getLatestToast())
    }
}
