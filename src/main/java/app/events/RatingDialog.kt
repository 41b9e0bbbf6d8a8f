package app.events

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.StoreOpener

/**
 * Asks for a store rating: a message, a row of stars and three buttons (later, already done,
 * sure). Built in code; call setStarCount, setupLayout, the colour setters, applyColors, build
 * and show, in that order. Once the user picks "already done" or "sure" it is never shown again.
 * Colours and the drawable are resource ids; 0 keeps the default look.
 */
class RatingDialog(
    private val activity: Activity,
    private val messageRes: Int,
    private val laterRes: Int,
    private val alreadyDoneRes: Int,
    private val sureRes: Int
) {
    /**
     * Private file shared by every RatingDialog of the app, so a "done" flag written by one
     * instance stops all later ones.
     */
    private val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Read only by setupLayout, so setStarCount after it has no effect on the shown bar.
     */
    private var stars = 5
    private var backgroundRes = 0
    private var positiveRes = 0
    private var starRes = 0
    private var messageColorRes = 0
    private var buttonDrawableRes = 0
    private var positiveTextRes = 0
    private var negativeTextRes = 0
    private var neutralTextRes = 0

    /**
     * These are set only by setupLayout; applyColors or build before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: LinearLayout
    private lateinit var message: TextView
    private lateinit var ratingBar: RatingBar
    // later is the negative button, already done the neutral one and sure the positive one
    private lateinit var later: Button
    private lateinit var alreadyDone: Button
    private lateinit var sure: Button
    /**
     * Null until build, so show before build does nothing.
     */
    private var dialog: AlertDialog? = null

    fun setStarCount(count: Int) {
        stars = count
    }

    fun setupLayout() {
        val padding = dp(16)
        root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        message = TextView(activity)
        message.setText(messageRes)
        message.gravity = Gravity.CENTER
        message.textSize = 16f
        root.addView(message)

        ratingBar = RatingBar(activity)
        ratingBar.numStars = stars
        ratingBar.stepSize = 1f
        val starParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        starParams.gravity = Gravity.CENTER_HORIZONTAL
        starParams.topMargin = padding
        starParams.bottomMargin = padding
        root.addView(ratingBar, starParams)

        val buttons = LinearLayout(activity)
        buttons.orientation = LinearLayout.HORIZONTAL
        later = addButton(buttons, laterRes)
        alreadyDone = addButton(buttons, alreadyDoneRes)
        sure = addButton(buttons, sureRes)
        root.addView(buttons)
    }

    private fun addButton(row: LinearLayout, textRes: Int): Button {
        val button = Button(activity)
        button.setText(textRes)
        // Width 0 with weight 1 gives each of the three buttons an equal third of the row,
        // whatever its text length.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        params.setMargins(dp(4), 0, dp(4), 0)
        row.addView(button, params)
        return button
    }

    /**
     * Truncates: 16 dp at density 2.0 gives 32 px, 4 dp at density 1.5 gives 6 px.
     */
    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()

    private fun color(res: Int): Int = ContextCompat.getColor(activity, res)

    fun setBackgroundColor(res: Int) {
        backgroundRes = res
    }

    // Tints the sure button's background
    fun setPositiveColor(res: Int) {
        positiveRes = res
    }

    fun setStarColor(res: Int) {
        starRes = res
    }

    fun setMessageColor(res: Int) {
        messageColorRes = res
    }

    // Background of all three buttons
    fun setButtonDrawable(res: Int) {
        buttonDrawableRes = res
    }

    fun setPositiveTextColor(res: Int) {
        positiveTextRes = res
    }

    fun setNegativeTextColor(res: Int) {
        negativeTextRes = res
    }

    fun setNeutralTextColor(res: Int) {
        neutralTextRes = res
    }

    /**
     * Applies the kept colours to the views setupLayout made, so it must come after it.
     */
    fun applyColors() {
        if (backgroundRes != 0) root.setBackgroundColor(color(backgroundRes))
        if (messageColorRes != 0) message.setTextColor(color(messageColorRes))
        // Tints the filled stars only; the empty ones keep the default look.
        if (starRes != 0) ratingBar.progressTintList = ColorStateList.valueOf(color(starRes))
        // One drawable for all three buttons; only sure gets an extra tint below.
        if (buttonDrawableRes != 0) {
            later.setBackgroundResource(buttonDrawableRes)
            alreadyDone.setBackgroundResource(buttonDrawableRes)
            sure.setBackgroundResource(buttonDrawableRes)
        }
        if (positiveRes != 0) sure.backgroundTintList = ColorStateList.valueOf(color(positiveRes))
        if (positiveTextRes != 0) sure.setTextColor(color(positiveTextRes))
        if (negativeTextRes != 0) later.setTextColor(color(negativeTextRes))
        if (neutralTextRes != 0) alreadyDone.setTextColor(color(neutralTextRes))
    }

    /**
     * Later only closes, so the prompt comes back on the next start; already done and sure are
     * remembered. Sure also opens the app's store page.
     */
    fun build() {
        val popup = AlertDialog.Builder(activity).setView(root).create()
        // Writes nothing, so the next show after a new build offers the prompt again.
        later.setOnClickListener { popup.dismiss() }
        alreadyDone.setOnClickListener {
            remember()
            popup.dismiss()
        }
        sure.setOnClickListener {
            // Stored before dismissing, so any later show sees the flag even if the store opening
            // fails.
            remember()
            popup.dismiss()
            // Runs after dismiss, so the dialog is gone when the store screen comes up.
            StoreOpener().openAppInStore(activity, activity.packageName)
        }
        dialog = popup
    }

    private fun remember() {
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // the next getBoolean already sees true.
        prefs.edit().putBoolean(KEY_DONE, true).apply()
    }

    fun show() {
        // Also skipped while the activity finishes: a dialog window needs a live activity to
        // attach to.
        if (prefs.getBoolean(KEY_DONE, false) || activity.isFinishing) return
        dialog?.show()
    }

    companion object {
        private const val PREFS_NAME = "ratingPref"
        private const val KEY_DONE = "RATING_DONE"
    }
}
