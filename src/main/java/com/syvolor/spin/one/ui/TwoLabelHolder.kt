/*
 * Finds a left and a right label in a row view and styles both once, when constructed: white text,
 * vertically centred. Only the left label gets left padding.
 */
package com.syvolor.spin.one.ui

import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.view.ViewUtils
import com.syvolor.spin.one.R

class TwoLabelHolder(v: View, tools: ViewUtils) {
    private val root : View = v
    val left : TextView = v.findViewById(R.id.x_left)
    val right : TextView = root.findViewById(R.id.x_right)

    init {
        tools.setTextColorRes(left, R.color.c_white_1)
        tools.setTextColorRes(right, R.color.c_white_1)
        tools.setTextGravity(left, Gravity.CENTER_VERTICAL)
        tools.setTextGravity(right, Gravity.CENTER_VERTICAL)
        // The dimension resource is converted to pixels for the given context before it is used as
        // padding.
        val pad = tools.getDimensionPixels(root.context, R.dimen.dimen_10_dp)
        tools.setPaddingLeft(left, pad)
    }
}
