package app.kit.ui.util

import java.util.Random

/**
 * Keeps the wheel's angle across turns, in degrees clockwise as RotateAnimation takes them.
 * Convention: the wheel image has SEGMENTS equal segments, segment 0 starting at 12 o'clock and
 * the numbers growing clockwise, under an arrow at the top. Turned clockwise by a, the wheel shows
 * under the arrow the segment covering wheel angle (360 - a mod 360) mod 360.
 */
class SpinRotation {
    private val random = Random()
    private var start = 0f
    private var end = 0f

    /**
     * Starts the next turn where the last one stopped (taken mod 360, the same position, so the
     * angles stay small) and ends it FULL_TURNS turns and a random angle further.
     */
    fun advance() {
        // E.g. end 1900 gives start 100 (1900 - 5 × 360).
        start = end % 360f
        // End lies in [start + 1800, start + 2160).
        end = start + FULL_TURNS * 360f + random.nextFloat() * 360f
    }

    fun startAngle(): Float = start

    fun endAngle(): Float = end

    /**
     * The segment (0 … SEGMENTS - 1) under the arrow at endAngle; 0 before the first turn.
     */
    fun pickIndex(): Int {
        // E.g. end 1900: 1900 mod 360 = 100, 360 - 100 = 260. The outer mod maps a full-turn stop
        // (360) back to 0.
        val wheelAngle = (360f - end % 360f) % 360f
        // Segments are 45° wide: 260 / 45 = 5.77, so segment 5.
        return (wheelAngle / (360f / SEGMENTS)).toInt().coerceIn(0, SEGMENTS - 1)
    }

    companion object {
        private const val SEGMENTS = 8
        private const val FULL_TURNS = 5
    }
}
