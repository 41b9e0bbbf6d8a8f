package com.syvolor.spin.one.ads

import android.view.View
import app.ads.listener.AdRewardListener
import app.popup.SimpleDialog
import com.syvolor.spin.one.R
import com.syvolor.spin.one.loadConfig
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The gift offers a rewarded video for GiftReward x views points, while views are left. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    @After
    fun stop() = ConfigServer.stop()

    @Test
    fun rewardAddsPointsEarlyCloseRollsBackAndNoneLeftHidesTheGift() {
        // One view a day, no wait between views.
        val prefs = loadConfig {
            it.getJSONObject("ADsMax").put("gift_r_1", 1)
            it.getJSONObject("ADsTimer").put("gift_r_1", 0)
        }
        val spin = openSpinPage().second
        spin.requireView().findViewById<View>(R.id.x_gift).performClick()
        val offer = ShadowDialog.getLatestDialog() as SimpleDialog
        val left = offer.context.getString(R.string.s_ad_remaining)
        // The assertion message is the title itself; it shows GiftReward 5 and 1 view left.
        assertTrue(offer.titleTv.text.toString(), offer.titleTv.text.startsWith("Collect 5 ") && offer.titleTv.text.endsWith("$left 1"))

        // The video loads (AdLoader reports it as onAdClicked: a view is counted), then is closed
        // before it completes: the test plays the ad network's part.
        offer.positive.performClick()
        val main = spin.requireActivity() as MainActivity
        // The real ad is destroyed so the test can drive the listener as the ad network would.
        main.getRewardedVideoAd()!!.destroy()
        // Read through reflection: renaming this private field breaks the test.
        val listener = MainActivity::class.java.getDeclaredField("rewardedListener").apply { isAccessible = true }.get(main) as AdRewardListener
        listener.onAdClicked()
        // The load, reported as clicked, counts the view.
        assertEquals(1, prefs.giftItem.getMaxCounter())
        listener.onRewardDismissed()
        // An early close gives the view back and adds no points.
        assertEquals(0, prefs.giftItem.getMaxCounter())
        assertEquals(0, prefs.pointCount)

        // Watched to the end: 1 view x GiftReward 5; no views left.
        offer.positive.performClick()
        // 1 view × GiftReward 5.
        assertTrue(waitUntil { prefs.pointCount == 5 })
        assertTrue(offer.titleTv.text.toString(), offer.titleTv.text.endsWith("$left 0"))
        // A new spin page hides the gift once no views are left.
        assertEquals(View.GONE, openSpinPage().second.requireView().findViewById<View>(R.id.x_gift).visibility)
    }
}
