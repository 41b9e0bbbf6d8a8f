package app.ads.frequency

import java.util.Calendar

/** Time helpers for the ad frequency checks. */
object TimeUtil {

    /** Current wall-clock time in milliseconds. */
    fun now(): Long = Calendar.getInstance().timeInMillis

    /** Milliseconds elapsed since [then] (a prior [Calendar] millis stamp). */
    fun elapsedSince(then: Long): Long = Calendar.getInstance().timeInMillis - then

    /**
     * True when a timestamp is absent (<= 0) or the elapsed window has
     * reached the interval — i.e. the action is allowed to fire now.
     */
    fun isDue(elapsed: Long, interval: Long): Boolean = elapsed <= 0 || elapsed >= interval

    /** Remaining delay until an interval elapses, padded by a small safety margin. */
    fun remainingDelay(elapsed: Long, interval: Long): Long = interval - elapsed + 500
}
