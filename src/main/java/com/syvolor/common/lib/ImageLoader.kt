/*
 * Wraps a Glide request manager bound to one context, with a single drawable resource serving as
 * placeholder, error and fallback image. Each load starts from these defaults: decoding at full
 * original size in ARGB_8888, no animation or transformation, and disk caching of both source and
 * decoded data. loadImage can swap in a per-call placeholder drawable and listener, then sends the
 * result into a view, a custom target, or both.
 */
package com.syvolor.common.lib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ImageLoader constructor(private val context: Context, @DrawableRes placeholderResId: Int) {

    /**
     * These options become the default for every request built from this manager; SIZE_ORIGINAL
     * keeps the image's own pixel size instead of sizing it to the view.
     */
    private val glide = Glide.with(context).setDefaultRequestOptions(
        RequestOptions()
            .placeholder(placeholderResId)
            .error(placeholderResId)
            .fallback(placeholderResId)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .override(Target.SIZE_ORIGINAL)
            .dontAnimate()
            .dontTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    )

    /**
     * The results of the chained builder calls are not reassigned, which the lint check would
     * otherwise flag.
     */
    @SuppressLint("CheckResult")
    fun loadImage(
        view: ImageView?,
        url: String?,
        requestListener: RequestListener<Drawable>? = null,
        target: Target<Drawable>? = null,
        placeHolder: Drawable? = null
    ) {
        // A null or empty url loads a null model: the view's earlier request is cleared and the
        // fallback is shown.
        glide.load(url?.ifEmpty { null })?.apply {
            // A per-call drawable replaces the resource default for the placeholder, error and
            // fallback images alike.
            placeHolder?.apply {
                placeholder(placeHolder).error(placeHolder).fallback(placeHolder)
            }
            requestListener?.apply {
                listener(requestListener)
            }
            // If both a view and a target are given, the same request is started into each; if
            // neither is given, nothing is loaded.
            view?.apply {
                into(view)
            }
            target?.apply {
                into(target)
            }
        }
    }
}
