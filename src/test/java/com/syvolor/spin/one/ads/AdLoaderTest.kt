/*
 * Drives AdLoader's banner, interstitial and rewarded loads. One shared listener records each
 * callback by name in calls, and each analytics event is flattened through logged. Every test
 * clears the analytics list first, then waits for a set number of callbacks before comparing their
 * order.
 */
package com.syvolor.spin.one.ads

import android.app.Activity
import android.widget.FrameLayout
import app.ads.AdLoader
import app.ads.listener.AdEvents
import app.ads.listener.AdFullListener
import app.ads.listener.AdRewardListener
import com.facebook.ads.AdSize
import com.syvolor.spin.one.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * AdLoader's mapping of the ad network's callbacks to the app's listeners and analytics: a load
 * reaches the app as onAdClicked (the callers count the view there), the impression as onAdLoaded,
 * a click as onAdClosed.
 */
@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own activity and an empty calls
     * list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = ArrayList<String>()

    private val listener = object : AdEvents, AdFullListener, AdRewardListener {
        override fun onAdLoaded() { calls += "loaded" }
        override fun onAdError(code: String, message: String) { calls += "error $code" }
        override fun onAdClicked() { calls += "clicked" }
        override fun onAdClosed() { calls += "closed" }
        override fun onAdShown() { calls += "shown" }
        override fun onAdDismissed() { calls += "dismissed" }
        override fun onRewardShown() { calls += "reward" }
        override fun onRewardDismissed() { calls += "reward dismissed" }
    }

    /**
     * Joins an event's page_name, ad_name, event_action and error_code with spaces, skipping keys
     * that are absent; for example "Page b1 loaded".
     */
    private fun logged(type: String) = analytics.events.filter { it.name == type }.map {
        listOf("page_name", "ad_name", "event_action", "error_code").mapNotNull { key -> it.params.getString(key) }.joinToString(" ")
    }

    @Test
    fun bannerLoadAndErrorReachTheListenerAndAnalytics() {
        analytics.events.clear()
        val slot = FrameLayout(activity)
        // Placement "p" loads normally. The next call, with an empty placement id, is expected to
        // fail with error 1002 and be logged under ad_small.
        AdLoader.loadBanner("p", "", activity, AdSize.BANNER_HEIGHT_90, listener, slot, "Page", "b1")
        AdLoader.loadBanner("", "", activity, AdSize.BANNER_HEIGHT_50, listener, slot, "Page", "b2")
        // Both calls add their AdView to the slot at once, before any callback arrives.
        assertEquals(2, slot.childCount)
        // Three callbacks: clicked and loaded from b1, then the error from b2.
        waitUntil { calls.size == 3 }
        assertEquals(listOf("clicked", "loaded", "error 1002"), calls)
        assertEquals(listOf("Page b1 loaded", "Page b1 impression"), logged("ad_medium_small"))
        assertEquals(listOf("Page b2 error 1002"), logged("ad_small"))
    }

    @Test
    fun interstitialShowsOnceLoadedAndReportsEachStep() {
        analytics.events.clear()
        // With an empty placement id nothing is created and null comes back; only the "p" call
        // below produces callbacks.
        assertNull(AdLoader.loadInterstitial("", "", activity, listener, "Page", "i1"))
        AdLoader.loadInterstitial("p", "", activity, listener, "Page", "i1")
        waitUntil { calls.size == 4 }
        // onAdClicked comes first because AdLoader reports a completed load through it.
        assertEquals(listOf("clicked", "shown", "loaded", "dismissed"), calls)
        assertEquals(listOf("loaded", "displayed", "impression", "dismissed").map { "Page i1 $it" }, logged("ad_interstitial"))
    }

    @Test
    fun rewardedReportsTheRewardBeforeTheClose() {
        analytics.events.clear()
        AdLoader.loadRewardedVideo("p", "", activity, listener, "Page", "r1", true)
        waitUntil { calls.size == 4 }
        // The reward callback must come before the close, so the points are granted before the
        // dialog reacts to the dismissal.
        assertEquals(listOf("clicked", "loaded", "reward", "reward dismissed"), calls)
        assertEquals(listOf("loaded", "impression", "completed", "closed").map { "Page r1 $it" }, logged("ad_rewards"))
    }
}
