/*
 * Shows a popup with a logo, a status title and exit, update and retry buttons, and passes each
 * button tap to an ItemListener instead of acting on it. The layout is set in onCreate, the views
 * are looked up, styled and wired in bindViews after each show, and taps are ignored while the
 * progress bar is visible.
 */
package app.popup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.app.core.R
import app.ui.listener.ItemListener
import app.view.ViewUtils

/*
 * This is a dialog to show license verification status
 */
class LicenseDialog(
        mContext: Context,
        private val tools: ViewUtils
) : Dialog(mContext, R.style.PopupTheme_RectangleWhite), View.OnClickListener {
    /**
     * Set this before show, because bindViews reports the dialog through onAdded and every button
     * tap is routed here; while it is null, taps do nothing.
     */
    var listener: ItemListener? = null
    /**
     * The exposed views are assigned only in bindViews, so reading any of them before the first
     * show throws UninitializedPropertyAccessException.
     */
    lateinit var cancel: TextView
        private set
    lateinit var ok: TextView
        private set
    lateinit var retry: TextView
        private set
    lateinit var progressBar: ProgressBar
        private set
    lateinit var titleTv: TextView
        private set
    private lateinit var logo: ImageView
    private var cancelable = true

    /**
     * Runs on every show, so texts, styling and click handlers are applied again each time and
     * onAdded fires once per show.
     */
    private fun bindViews() {
        val backgroundView: LinearLayout = findViewById(R.id.x_background_view)
        val body: LinearLayout = findViewById(R.id.x_body)
        cancel = findViewById(R.id.x_cancel)
        ok = findViewById(R.id.x_ok)
        retry = findViewById(R.id.x_retry)
        titleTv = findViewById(R.id.x_text)
        progressBar = findViewById(R.id.x_progress)
        logo = findViewById(R.id.x_logo)
        tools.setTextGravity(titleTv, Gravity.CENTER)
        tools.setTextGravity(cancel, Gravity.CENTER)
        tools.setTextGravity(ok, Gravity.CENTER)
        tools.setTextGravity(retry, Gravity.CENTER)
        tools.setBold(cancel)
        tools.setBold(ok)
        tools.setBold(retry)
        logo.setImageResource(R.drawable.i_fix)
        titleTv.setText(R.string.s_checking_license)
        cancel.setText(R.string.s_exit)
        ok.setText(R.string.s_update)
        retry.setText(R.string.s_retry)
        cancel.setOnClickListener(this)
        ok.setOnClickListener(this)
        retry.setOnClickListener(this)
        listener?.onAdded(this)
    }

    // Controls whether the back button may close the dialog
    fun setBackCancelable(flag: Boolean) {
        cancelable = flag
    }

    override fun onBackPressed() {
        if (cancelable) super.onBackPressed()
    }

    override fun onClick(v: View) {
        // While the progress bar is visible, every button tap is dropped, whichever button it was.
        when (progressBar.visibility) {
            View.VISIBLE -> return
            else -> {
            }
        }
        // The dialog never dismisses itself here; closing is left to the listener, which gets
        // onRemoved for exit, onChanged for update and onSelected for retry.
        when (v.id) {
            R.id.x_cancel -> listener?.onRemoved(this)
            R.id.x_ok -> listener?.onChanged(this)
            R.id.x_retry -> listener?.onSelected(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_license_popup)
        // This blocks only outside taps; the back button still closes the dialog unless
        // setBackCancelable(false) was called.
        setCanceledOnTouchOutside(false)
    }

    /**
     * bindViews must follow super.show() because the first show triggers onCreate, which sets the
     * content view that findViewById searches.
     */
    override fun show() {
        super.show()
        bindViews()
    }
}
