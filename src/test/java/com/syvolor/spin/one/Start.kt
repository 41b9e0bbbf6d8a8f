package com.syvolor.spin.one

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvolor.spin.one.page.activity.LaunchActivity
import example.config.ConfigServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start: plays the host's part. Serves stubs/config as the config server, opens LaunchActivity
 * as the launcher does, waits for the load, prints the texts on screen (with any dialog) and saves
 * a screenshot to target/start.png. Its name keeps it out of the normal test run; run it with
 * `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        ConfigServer.start(File("stubs/config"))
        try {
            // The launcher's intent, so the activity starts as it does from the home screen.
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
            settle(activity.findViewById(R.id.x_progress))
            // A dialog already dismissed is ignored.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            println("Launch screen:")
            printTexts(activity.window.decorView)
            if (dialog != null) {
                println("Dialog:")
                printTexts(dialog.window!!.decorView)
            }
            ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
            save(activity.window.decorView, dialog?.window?.decorView, File("target", "start.png"))
        } finally {
            ConfigServer.stop()
        }
    }

    /**
     * The loader and the image loads work on real threads and post back to the main looper: let
     * time pass (the looper's clock too, for the banner timers), run what is due, and stop two
     * seconds after the load's progress bar went away.
     */
    private fun settle(progress: View) {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        // At most 300 rounds of 100 ms (about 30 s); it leaves after 20 quiet rounds, 2 s after
        // the progress bar went away.
        for (round in 0 until 300) {
            // Real time for the background threads, then looper time for posts and timers.
            Thread.sleep(100)
            looper.idleFor(Duration.ofMillis(100))
            // Any return of the progress bar resets the quiet count.
            quiet = if (progress.visibility == View.VISIBLE) 0 else quiet + 1
            if (quiet == 20) return
        }
    }

    private fun printTexts(view: View) {
        // Hidden views and their whole subtree are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            // Newlines become " | " so each text prints on one line.
            println("  ${view.javaClass.simpleName}: ${view.text.toString().replace("\n", " | ")}")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }

    /** Draws the window, and any dialog centred over it behind a dim, to a PNG. */
    private fun save(window: View, dialog: View?, file: File) {
        // The window must be laid out: a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        if (dialog != null) {
            // Robolectric leaves a wrap-content dialog window narrow: lay it out at 90% width.
            dialog.measure(
                View.MeasureSpec.makeMeasureSpec(window.width * 9 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.height, View.MeasureSpec.AT_MOST)
            )
            dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
            // Alpha 150 of 255, about 59% black.
            canvas.drawColor(Color.argb(150, 0, 0, 0))
            // Centred: e.g. window 1080 wide and dialog 972 gives an x shift of 54.
            canvas.translate((window.width - dialog.width) / 2f, (window.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
