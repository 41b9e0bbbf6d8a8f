/*
 * Tests the image viewer in two ways. The first starts ExampleImageViewer against the config
 * server and drives its ZoomableImageView with synthetic double taps, reading the scale and
 * offsets from the image matrix. The second calls the view's offset helpers directly with fixed
 * numbers. The server is stopped after each test, including the second, which never starts it.
 */
package com.syvolor.common.component

import android.content.Intent
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import app.platform.core.R
import com.syvolor.spin.one.waitUntil
import example.config.ConfigServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {
    @After
    fun stop() = ConfigServer.stop()

    /** The viewer shows the "URL" image; a double tap zooms to 3x inside the view, another back to 1x. */
    @Test
    fun showsImageAndDoubleTapZooms() {
        ConfigServer.start(File("stubs/config"))
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleImageViewer::class.java).putExtra("URL", "https://config.example/marker.png")
        val image = Robolectric.buildActivity(ExampleImageViewer::class.java, intent).setup().get().findViewById<ZoomableImageView>(R.id.x_image)
        // The image has arrived and been fitted; this fit scale is the baseline that both double
        // taps are measured against.
        assertTrue(waitUntil { image.drawable != null && image.imageMatrix.values()[Matrix.MSCALE_X] > 1f })
        val fit = image.imageMatrix.values()[Matrix.MSCALE_X]

        doubleTap(image)
        val zoomed = image.imageMatrix.values()
        assertEquals(3 * fit, zoomed[Matrix.MSCALE_X], 0.01f)
        // Zoomed content size in pixels is 16 × 3 × fit, so a 16-pixel square image is assumed.
        // For example, fit 20 gives 960, and in a 480-wide view the x offset must then lie in
        // -480..0.
        val content = 16 * 3 * fit
        assertTrue(zoomed[Matrix.MTRANS_X] in image.width - content..0f && zoomed[Matrix.MTRANS_Y] in image.height - content..0f)
        doubleTap(image)
        assertEquals(fit, image.imageMatrix.values()[Matrix.MSCALE_X], 0.01f)
    }

    /** Content larger than the view may move between view - content and 0, smaller content between 0 and view - content. */
    @Test
    fun offsetsKeepContentInside() {
        val view = ZoomableImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        // View 100, content 300: the allowed offsets are -200..0. So 10 needs -10, -250 needs +50,
        // and -100 needs nothing.
        assertEquals(listOf(-10f, 50f, 0f), listOf(10f, -250f, -100f).map { view.computeOverflowOffset(it, 100f, 300f) })
        // Content 40 in view 100: the allowed offsets are 0..60. So -5 needs +5, 70 needs -10, and
        // 30 needs nothing.
        assertEquals(listOf(5f, -10f, 0f), listOf(-5f, 70f, 30f).map { view.computeOverflowOffset(it, 100f, 40f) })
        // Content that fits gives 0 whatever the offset, while overflowing content keeps the 7
        // unchanged.
        assertEquals(0f to 7f, view.translateIfOverflow(7f, 100f, 40f) to view.translateIfOverflow(7f, 100f, 300f))
    }

    private fun Matrix.values() = FloatArray(9).also { getValues(it) }

    private fun doubleTap(view: ZoomableImageView) {
        val t = SystemClock.uptimeMillis()
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 100L to MotionEvent.ACTION_DOWN, 150L to MotionEvent.ACTION_UP)) {
            // Each event is at the view centre. The second down/up pair gets its own down time t +
            // 100, so it reads as a second tap 100 ms after the first.
            view.dispatchTouchEvent(MotionEvent.obtain(if (at < 100) t else t + 100, t + at, action, view.width / 2f, view.height / 2f, 0))
        }
    }
}
