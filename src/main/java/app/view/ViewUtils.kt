/*
 * Gathers stateless helpers that inflate layouts, read screen and dimension values, and set text,
 * colour, padding, margins, gravity and focus on views that already exist, plus a companion with
 * activity-level helpers. Most methods are one-step wrappers that resolve a resource id through
 * the view's own context before applying it, so each id must be the colour, dimension or layout
 * resource its parameter implies. The layout-param helpers cast and mutate the view's current
 * params in place, so the view needs params of the matching type. The companion sets an activity
 * title from its manifest label and posts delayed actions.
 */
package app.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.InputFilter
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.platform.version.AndroidVersion
import app.ui.listener.Action

/**
 * View related commands
 */
class ViewUtils {

    /**
     * Return layout inflater using the passed context
     * @param context: Activity context
     * @return LayoutInflater object
     */
    fun getInflater(context: Context): LayoutInflater {
        return context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Returns the default display size in pixels with height first, so a 1080 by 2340 portrait
     * screen gives [2340, 1080]; in landscape the same screen gives [1080, 2340].
     */
    fun getScreenSize(activity: Activity): IntArray {

        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        display.getMetrics(displayMetrics)

        return intArrayOf(displayMetrics.heightPixels, displayMetrics.widthPixels)
    }

    /**
     * getDimension returns a density-scaled float in pixels, and toInt truncates it, so 10.75
     * becomes 10.
     */
    fun getDimensionPixels(context: Context, dimen: Int)
            = context.resources.getDimension(dimen).toInt()

    /**
     * attachToRoot is false, so root only supplies layout params for the inflated view and the
     * caller must add the view itself; inflateWith below does the same with an inflater the caller
     * already has.
     */
    fun inflateView(context: Context, id: Int, root: ViewGroup?): View {
        return getInflater(context).inflate(id, root, false)
    }

    fun inflateWith(inflater: LayoutInflater, id: Int, root: ViewGroup?): View {
        return inflater.inflate(id, root, false)
    }

    /**
     * Builds a non-reversed manager, installs it on the recycler and returns it so callers can
     * scroll or query positions through it.
     */
    fun createLinearLayoutManager(recycler: RecyclerView, horizontal: Boolean): LinearLayoutManager {
        val layoutManager = LinearLayoutManager(recycler.context, if (horizontal) LinearLayoutManager.HORIZONTAL
        else  LinearLayoutManager.VERTICAL, false)
        recycler.layoutManager = layoutManager
        layoutManager.isSmoothScrollbarEnabled = true
        return layoutManager
    }

    /**
     * The two-argument fromHtml that takes FROM_HTML_MODE_COMPACT exists from Android N, so older
     * versions use the one-argument form.
     */
    fun setHtmlText(tv: TextView, text: String?) {
        tv.text = if (AndroidVersion.isNougat())
            Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        else
            Html.fromHtml(text)
    }

    /**
     * The caller must ensure some app handles the URI, because startActivity throws
     * ActivityNotFoundException otherwise.
     */
    fun openUrl(context: Context, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * Passing the current typeface keeps the font family, so only the style changes.
     */
    fun setBold(textView: TextView) {
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }

    fun setItalic(textView: TextView) {
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
    }

    /**
     * Resize view with height and width
     * @param height: Int
     * @param width: Int
     * @param v: View
     */
    fun setLayoutSize(height: Int, width: Int, v: View) {
        // Height comes before width in the parameters; values are pixels or LayoutParams constants
        // such as MATCH_PARENT, and the view must already have layout params.
        val params = v.layoutParams
        params.width = width
        params.height = height
        v.invalidate()
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the view must sit in a LinearLayout or a
     * ClassCastException is thrown; setGravityParams below does the same.
     */
    fun setLayoutGravity(view: View, gravity: Int) {
        (view.layoutParams as LinearLayout.LayoutParams).gravity = gravity
        view.invalidate()
    }

    fun setMinHeightFromDimen(textView: TextView, dimen: Int) {
        textView.minHeight = getDimensionPixels(textView.context, dimen)
    }

    /**
     * One flag drives focus, touch-mode focus and clicks together, so a view cannot end up
     * focusable but not clickable through this call.
     */
    fun setFocusableAndClickable(view: View, flag: Boolean) {
        view.isFocusable = flag
        view.isFocusableInTouchMode = flag
        view.isClickable = flag
    }

    fun setTextColorRes(text: TextView, res: Int) {
        text.setTextColor(ContextCompat.getColor(text.context, res))
    }

    fun setBackgroundColorRes(textView: TextView, res: Int) {
        textView.setBackgroundColor(ContextCompat.getColor(textView.context, res))
    }

    /**
     * Clears the fullscreen flag and forces non-fullscreen so the status bar shows; any exception
     * from the window is caught and ignored.
     */
    fun exitFullscreen(activity: Activity) {
        try {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } catch (e: Exception) {

        }
    }

    /**
     * getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
     * second time as sp.
     */
    fun setTextSizeRes(text: TextView, res: Int) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        text.resources.getDimension(res))
    }

    fun setBackgroundRes(textView: TextView, res: Int) {
        textView.setBackgroundResource(res)
    }

    fun setPaddingAll(view: View, left: Int, top: Int, right: Int,
                      bottom: Int) {
        view.setPadding(left, top, right, bottom)
        view.requestLayout()
    }

    /**
     * Each single-side padding setter copies the other three sides from the view's current
     * padding, and requestLayout makes the parent measure again with the new value.
     */
    fun setPaddingLeft(view: View, pad: Int) {
        view.setPadding(pad, view.paddingTop, view.paddingRight, view.paddingBottom)
        view.requestLayout()
    }

    fun setPaddingBottom(view: View, pad: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, pad)
        view.requestLayout()
    }

    fun setPaddingTop(view: View, pad: Int) {
        view.setPadding(view.paddingLeft, pad, view.paddingRight, view.paddingBottom)
        view.requestLayout()
    }

    fun setPaddingRight(view: View, pad: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, pad, view.paddingBottom)
        view.requestLayout()
    }

    /**
     * color is a colour resource id resolved through the view's context, not a packed ARGB int.
     */
    fun setHintColor(text: TextView, color: Int) {
        text.setHintTextColor(ContextCompat.getColor(text.context, color))
    }

    fun setMaxLines(textView: TextView, lines: Int) {
        textView.maxLines = lines
    }

    fun setTextGravity(textView: TextView, gravity: Int) {
        textView.gravity = gravity
    }

    /**
     * Add gravity parameter to params
     * @param v: View
     * @param gravity: Int
     */
    fun setGravityParams(v: View, gravity: Int) {
        (v.layoutParams as LinearLayout.LayoutParams).gravity = gravity
        v.invalidate()
    }

    /**
     * Casts to MarginLayoutParams, so the view's parent must use margin-aware params; pad is the
     * bottom margin in pixels.
     */
    fun setBottomMargin(view: View, pad: Int) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = pad
        view.requestLayout()
    }

    /**
     * Replaces every existing input filter with this single length filter, so any earlier filters
     * are dropped.
     */
    fun setMaxLength(textview: TextView, maxLength: Int) {
        textview.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    /**
     * The one-argument setColorFilter uses the SRC_ATOP mode, which tints the drawn image with the
     * resolved colour.
     */
    fun tintImageRes(imageView: ImageView, res: Int) {
        imageView.setColorFilter(ContextCompat.getColor(imageView.context, res))
    }

    fun tintProgressBar(progress: ProgressBar, res: Int) {
        // The BlendMode filter exists from Android 10 (Q) on. Before it the PorterDuff form is used
        // with the same SRC_IN mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val sourceColor = ContextCompat.getColor(progress.context, res)
            progress.indeterminateDrawable.colorFilter = BlendModeColorFilter(sourceColor, BlendMode.SRC_IN)
        } else {
            progress.indeterminateDrawable.setColorFilter(ContextCompat.getColor(progress.context, res), PorterDuff.Mode.SRC_IN)
        }

        // progressTintList colours the determinate progress track, and it only exists from
        // Lollipop, which is why it is guarded separately from the indeterminate drawable.
        if (AndroidVersion.isLollipop()) progress.progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(progress.context, res))
    }

    /**
     * Load the chosen animation resource and start it on the view.
     * @param v View to apply animation
     * @param anim Animation resource to load and apply
     */
    fun animateView(v: View, anim: Int) {
        v.startAnimation(AnimationUtils.loadAnimation(v.context, anim))
    }

    companion object ActivityUtils {

        /**
         * Reads this activity's own manifest entry. A labelRes of 0 means no label resource was
         * declared, so the title stays unchanged; a NameNotFoundException only prints its stack
         * trace.
         */
        fun setTitleFromManifest(activity: Activity) {
            try {
                val info = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
                if (info.labelRes != 0) activity.setTitle(info.labelRes)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        /**
         * The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
         * thread that has one, such as the main thread. The action then runs on that thread after
         * delay milliseconds, and a null action posts a no-op.
         */
        fun runDelayed(action: Action?, delay: Int) {
            Handler().postDelayed({ action?.perform() }, delay.toLong())
        }
    }

}
