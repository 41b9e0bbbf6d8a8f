/*
 * Shows a two-button yes-no popup whose title and button texts come from resource ids, and whose
 * buttons close it before running the matching Action. The layout is set in onCreate, the views
 * are bound and styled after each show, and closing by back press can be turned off with
 * setBackCancelable.
 */
package app.popup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.app.core.R
import app.ui.listener.Action
import app.view.ViewUtils

/*
 * Simple yes-no dialog with title
 */
class SimpleDialog(
        mContext: Context,
        private val positiveListener: Action?,
        private val negativeListener: Action?,
        private val titleResId: Int,
        private val negativeResId: Int,
        private val positiveResId: Int,
        private val tools: ViewUtils
) : Dialog(mContext, R.style.PopupTheme_RectangleWhite), View.OnClickListener {
    /**
     * These views are assigned only in bindViews after show, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var negative: TextView
        private set
    lateinit var positive: TextView
        private set
    lateinit var titleTv: TextView
        private set
    lateinit var backgroundView: LinearLayout
        private set
    lateinit var body: LinearLayout
        private set

    private var cancelable = true

    /**
     * Called on every show, so padding, gravity, texts and click handlers are applied again each
     * time.
     */
    private fun bindViews() {
        backgroundView = findViewById(R.id.x_background_view)
        body = findViewById(R.id.x_body)
        negative = findViewById(R.id.x_cancel)
        positive = findViewById(R.id.x_ok)
        titleTv = findViewById(R.id.x_code)
        // The title padding is uneven: 5dp on the left and 10dp on the right, bottom and top, each
        // converted to pixels for this context.
        tools.setPaddingLeft(titleTv, tools.getDimensionPixels(context, R.dimen.dimen_5_dp))
        tools.setPaddingRight(titleTv, tools.getDimensionPixels(context, R.dimen.dimen_10_dp))
        tools.setPaddingBottom(titleTv, tools.getDimensionPixels(context, R.dimen.dimen_10_dp))
        tools.setPaddingTop(titleTv, tools.getDimensionPixels(context, R.dimen.dimen_10_dp))
        tools.setTextGravity(titleTv, Gravity.CENTER_HORIZONTAL)
        tools.setTextGravity(negative, Gravity.CENTER)
        tools.setTextGravity(positive, Gravity.CENTER)
        tools.setBold(negative)
        tools.setBold(positive)
        // A resource id of 0 skips setText, so the layout's own text stays; for example,
        // negativeResId = 0 leaves x_cancel as l_simple_popup defines it.
        if (titleResId != 0) titleTv.setText(titleResId)
        if (negativeResId != 0) negative.setText(negativeResId)
        if (positiveResId != 0) positive.setText(positiveResId)
        negative.setOnClickListener(this)
        positive.setOnClickListener(this)
    }

    // Controls whether the back button may close the dialog
    fun setBackCancelable(flag: Boolean) {
        cancelable = flag
    }

    override fun onBackPressed() {
        if (cancelable) super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The dialog is dismissed before the Action runs, and a null Action still closes it.
            R.id.x_cancel -> {
                dismiss()
                negativeListener?.perform()
            }
            R.id.x_ok -> {
                dismiss()
                positiveListener?.perform()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_simple_popup)
        // This blocks only outside taps; the back button still closes the dialog unless
        // setBackCancelable(false) was called.
        setCanceledOnTouchOutside(false)
    }

    /**
     * bindViews must follow super.show() because the first show runs onCreate, which sets the
     * content view that findViewById needs.
     */
    override fun show() {
        super.show()
        bindViews()
    }
}
