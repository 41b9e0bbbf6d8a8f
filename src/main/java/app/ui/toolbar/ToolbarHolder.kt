/*
 * Finds the activity's toolbar, installs it as the support action bar and exposes its inner
 * LinearLayout so that items can be added to it. Home presses become back presses, and other menu
 * items go back to the activity. The activity's layout must already contain the app bar, toolbar
 * and container ids when this is constructed.
 */
package app.ui.toolbar

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.R
import com.google.android.material.appbar.AppBarLayout

class ToolbarHolder(private val activity: AppCompatActivity, showHomeAsUp: Boolean) {
    private var toolbar: Toolbar? = null
    private var toolbarContainer: LinearLayout? = null

    init {
        val appBar = activity.findViewById<View>(R.id.x_appbar) as AppBarLayout
        toolbar = activity.findViewById<View>(R.id.x_toolbar) as Toolbar
        toolbarContainer = toolbar!!.findViewById(R.id.x_toolbar_container)
        // This must run before supportActionBar is read below, so that the action bar refers to
        // this toolbar.
        activity.setSupportActionBar(toolbar)

        // The up arrow is shown only when the caller asks for it and an action bar exists.
        if (showHomeAsUp && activity.supportActionBar != null) {
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        toolbar!!.setTitleTextAppearance(activity, R.style.AppTheme_Toolbar_TitleText)
        toolbar!!.setSubtitleTextAppearance(activity, R.style.AppTheme_Toolbar_Subtitle)
    }

    fun addContent(view: View?) {
        toolbarContainer!!.addView(view)
    }

    fun getToolbarContainer(): LinearLayout {
        return toolbarContainer!!
    }

    fun getToolbar(): Toolbar {
        return toolbar!!
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        when (item.itemId) {
            // The up arrow reports android.R.id.home, which is handled as a back press and
            // reported as consumed.
            android.R.id.home -> {
                activity.onBackPressed()
                result = true
            }
            // Not handled here; let the activity handle it.
            else -> {
                // The result is whatever the activity returns for the item.
                result = activity.onOptionsItemSelected(item)
            }
        }
        return result
    }

    fun setTitle(resId: Int) {
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.setTitle(resId)
        }

        // The title is set on both the action bar and the toolbar itself.
        toolbar!!.setTitle(resId)
    }
}
