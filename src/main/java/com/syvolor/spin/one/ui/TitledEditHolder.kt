/*
 * Wraps a row view that must be a LinearLayout, since the cast throws otherwise. It finds the
 * title and content children and styles them once, when constructed: white text on both, a grey
 * hint and a light transparent field background.
 */
package com.syvolor.spin.one.ui

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.view.ViewUtils
import com.syvolor.spin.one.R

class TitledEditHolder(v: View, tools: ViewUtils) {
    val root = v as LinearLayout
    val title : TextView = v.findViewById(R.id.x_title)
    val content : EditText = v.findViewById(R.id.x_content)

    init {
        tools.setTextColorRes(title, R.color.c_white_1)
        tools.setTextColorRes(content, R.color.c_white_1)
        tools.setHintColor(content, R.color.c_grey_1)
        content.setBackgroundColor(ContextCompat.getColor(content.context, R.color.c_l_transparent_1))
    }
}
