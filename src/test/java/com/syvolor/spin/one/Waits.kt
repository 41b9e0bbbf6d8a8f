package com.syvolor.spin.one

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The loader, the image loads and the ad stand-ins work on real threads or post to the main
 * looper: lets real and looper time pass in steps of 50 ms until [done] holds (or 15 s went by).
 */
fun waitUntil(done: () -> Boolean): Boolean {
    val looper = shadowOf(Looper.getMainLooper())
    // 300 rounds of 50 ms looper time plus 50 ms sleep, about 15 s.
    repeat(300) {
        looper.idleFor(Duration.ofMillis(50))
        if (done()) return true
        Thread.sleep(50)
    }
    // One last check, so a condition met during the final sleep still counts.
    return done()
}
