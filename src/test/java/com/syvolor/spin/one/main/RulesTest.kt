package com.syvolor.spin.one.main

import app.ads.frequency.TimeUtil
import app.kit.ui.util.SpinRotation
import app.util.DateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** TimeUtil, DateChecker and SpinRotation: plain rules, no Android. */
class RulesTest {
    @Test
    fun timeUtilIsDueWhenUnstampedOrTheIntervalPassed() {
        // A stamp of 0 counts as never stamped, so the interval is due at once.
        assertTrue(TimeUtil.isDue(0, 60000))
        assertFalse(TimeUtil.isDue(40000, 60000))
        // Reaching the interval exactly counts as due.
        assertTrue(TimeUtil.isDue(60000, 60000))
        // The expected delay is 500 above 60000 - 40000 = 20000.
        assertEquals(20500, TimeUtil.remainingDelay(40000, 60000))
        // The upper bound of 5000 leaves room for a slow run between the two now() calls.
        assertTrue(TimeUtil.elapsedSince(TimeUtil.now() - 1000) in 1000..5000)
    }

    @Test
    fun dateCheckerSeesALaterDayAsNew() {
        val dates = DateChecker()
        val today = dates.getToday()
        assertFalse(dates.isDateExpired(today, today, false))
        // Months as getToday writes them (Calendar's, from 0): 31 Aug to 1 Sep, 31 Dec to 1 Jan.
        assertTrue(dates.isDateExpired("31-7-2026", "1-8-2026", false))
        // 30-3 is 30 April, a 30-day month, so 1-4 is the next day.
        assertTrue(dates.isDateExpired("30-3-2026", "1-4-2026", false))
        assertTrue(dates.isDateExpired("31-11-2026", "1-0-2027", false))
        // Going back a day is not expired.
        assertFalse(dates.isDateExpired("1-8-2026", "31-7-2026", false))
    }

    @Test
    fun spinRotationPicksTheSegmentUnderTheArrow() {
        val wheel = SpinRotation()
        repeat(200) {
            val last = wheel.endAngle()
            wheel.advance()
            // Each spin starts where the last one stopped, reduced below 360.
            assertEquals(last % 360f, wheel.startAngle(), 0.001f)
            // Every spin turns at least one full circle.
            assertTrue(wheel.endAngle() - wheel.startAngle() >= 360f)
            // Segment i spans wheel angles [45 i, 45 i + 45) clockwise from the top; turned by the
            // end angle its leading edge must lie within 45 degrees before the arrow at 0.
            val edge = (wheel.pickIndex() * 45.0 + wheel.endAngle()) % 360.0
            // The 0.01 slack at both ends absorbs float rounding. An edge just below 360 lies at
            // the arrow like one at 0.
            assertTrue("$edge", edge < 0.01 || edge > 315 - 0.01)
        }
    }
}
