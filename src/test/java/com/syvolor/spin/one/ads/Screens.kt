package com.syvolor.spin.one.ads

import com.google.firebase.analytics.FirebaseAnalytics
import com.syvolor.spin.one.openMain
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.point.HomeFragment
import com.syvolor.spin.one.point.SpinFragment
import org.robolectric.RuntimeEnvironment

/**
 * This is a getter, not a stored value, so each read asks RuntimeEnvironment for the current
 * test's application.
 */
val analytics: FirebaseAnalytics get() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

/** Events logged for the ad [adName] (its event_action values, in order). */
fun adEvents(adName: String) =
    analytics.events.filter { it.params.getString("ad_name") == adName }.map { it.params.getString("event_action") }

/** Opens the main screen and waits for its spin page. */
fun openSpinPage(): Pair<MainActivity, SpinFragment> {
    val main = openMain().get()
    val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
    // Takes the first SpinFragment whose view exists. It throws if none has been created yet.
    return main to home.childFragmentManager.fragments.filterIsInstance<SpinFragment>().first { it.view != null }
}
