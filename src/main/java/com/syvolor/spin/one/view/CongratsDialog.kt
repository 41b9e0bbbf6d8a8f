package com.syvolor.spin.one.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.ui.listener.Action
import app.view.ViewUtils
import com.syvolor.spin.one.R

class CongratsDialog
/**
 * Constructs dialog
 *
 */
constructor(context: Activity,
        //region Private Members

                     /**
                      * On reward listener
                      */
                     private val onRedeem: Action) : Dialog(context, R.style.PopupAppearanceTransparent) {


    //endregion


    //region Members

    /**
     * Dialog context
     */
    private val ownerActivity: Activity

    /**
     * View helper
     */
    private val styler: ViewUtils

    /**
     * Information
     */
    private var infoText: TextView? = null

    /**
     * Dialog banner
     */
    private var bannerImage: ImageView? = null
    //endregion

    //region Constructors

    init {
        // Initialize dialog
        ownerActivity = context
        styler = ViewUtils()
    }

    //endregion


    //region Private Methods

    /**
     * Setup views
     */
    private fun setupViews() {
        // Get UI views references
        infoText = findViewById(R.id.x_info)
        bannerImage = findViewById(R.id.x_banner)

        // Setup views
        bannerImage!!.setImageResource(R.drawable.i_congrats)
        infoText!!.setText(R.string.s_click_here_to_check_total_points)

        styler.setTextColorRes(infoText!!, R.color.c_white_1)
        styler.setTextSizeRes(infoText!!, R.dimen.dimen_18_sp)


        infoText!!.setOnClickListener {
            // The dialog is dismissed before onRedeem runs, so the action never runs with this
            // dialog still on screen.
            dismiss()
            onRedeem.perform()
        }

        styler.animateView(bannerImage!!, R.anim.a_wobble)
    }

    //endregion

    //region Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before any content is set, so this has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setOwnerActivity(ownerActivity)

        setContentView(R.layout.l_congratulations_popup)
    }

    override fun show() {
        super.show()
        // The views exist only once the content view is set in onCreate, which the first
        // super.show() triggers, so setup must come after it. Every show() repeats it, reattaching
        // the click listener and restarting the banner animation.
        setupViews()
    }


    // The back key does not close the dialog, so tapping the info text, which also runs onRedeem,
    // is the intended way out.
    override fun onBackPressed() {
        // Do nothing
    }

    //endregion
}
