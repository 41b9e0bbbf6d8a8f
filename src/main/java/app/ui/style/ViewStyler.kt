/*
 * Applies touch feedback and animations to views from resource ids. When
 * AndroidVersion.isMarshmallow() is true it picks a foreground drawable, or else a ripple wrapped
 * around an optional background; otherwise it falls back to a plain background resource.
 */
package app.ui.style

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import app.platform.version.AndroidVersion

class ViewStyler {
    /**
     * The empty state set matches every view state, so the ripple uses this one color whatever the
     * view's state.
     */
    private fun createRippleColor(color: Int): ColorStateList {
        val states = arrayOf(intArrayOf())
        val colors = intArrayOf(color)
        return ColorStateList(states, colors)
    }

    fun applyBackground(
        view: View,
        foreground: Int,
        ripple: Int,
        backgroundColor: Int
    ) {
        if (AndroidVersion.isMarshmallow()) {
            // A foreground id takes priority over a ripple. A ripple color of 0 counts as absent,
            // so with both at zero nothing is set on this branch.
            if (foreground != 0) {
                view.foreground = ContextCompat.getDrawable(view.context, foreground)
            } else if (ripple != 0) {
                view.background = RippleDrawable(createRippleColor(ripple),
                    if (backgroundColor != 0) ContextCompat.getDrawable(view.context, backgroundColor) else null, null)
            }
        } else {
            // On this path only the background resource is applied; the foreground and ripple
            // arguments are ignored.
            if (backgroundColor != 0) {
                view.setBackgroundResource(backgroundColor)
            }
        }
    }

    /**
     * Loads the animation resource again on every call and starts it on the view at once.
     */
    fun playAnimation(v: View, animation: Int) {
        val animAlpha : Animation = AnimationUtils.loadAnimation(v.context, animation)
        v.startAnimation(animAlpha)
    }
}
