/*
 * Builds toolbar widgets from layouts through ViewUtils and appends them to a ToolbarHolder's
 * container, either as an image-and-text item or as a hidden progress bar. Callers get the created
 * views back so they can update them later.
 */
package app.ui.toolbar

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.R
import app.view.ViewUtils

class ToolbarItemFactory(private val tools: ViewUtils) {
    fun addToolbarItem(context: Context?, toolbarContent: ToolbarHolder, imageResId: Int, stringResId: Int, listener: View.OnClickListener?): Array<View> {
        //add toolbar item
        val item = tools.inflateView(context!!, R.layout.l_toolbar_item_1, toolbarContent.getToolbarContainer())
        toolbarContent.addContent(item)
        if (listener != null) {
            item.setOnClickListener(listener)
        }

        val img: ImageView = item.findViewById(R.id.x_item_image)
        val info: TextView = item.findViewById(R.id.x_item_info)

        // A resource id of 0 leaves the image or text as the layout defines it.
        if (imageResId != 0) {
            img.setImageResource(imageResId)
        }
        if (stringResId != 0) {
            info.setText(stringResId)
        }
        tools.setTextSizeRes(info, R.dimen.dimen_12_sp)

        // The array is in fixed order: index 0 is the image and index 1 is the text.
        return arrayOf(img, info)
    }

    fun addProgressBar(context: Context?, toolbarContent: ToolbarHolder): ProgressBar {
        //add progress bar
        val view = tools.inflateView(context!!, R.layout.l_control_progress, toolbarContent.getToolbarContainer()) as ProgressBar
        toolbarContent.addContent(view)
        // The progress bar starts hidden, and the caller makes it visible when needed.
        view.visibility = View.GONE
        return view
    }
}
