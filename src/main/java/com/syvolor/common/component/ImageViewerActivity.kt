/*
 * Opens a screen that loads the image named by the "URL" intent extra into the layout's image
 * view, using the loader held in glideImageLoader.
 */
package com.syvolor.common.component

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import app.platform.core.R
import app.view.ViewUtils

import com.syvolor.common.lib.ImageLoader

open class ImageViewerActivity : AppCompatActivity() {

    private val tools = ViewUtils()
    /**
     * Must be assigned before onCreate runs; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var glideImageLoader: ImageLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tools.exitFullscreen(this)
        setContentView(R.layout.l_zoomable_image_view)

        val image = findViewById<ImageView>(R.id.x_image)
        // A missing extras bundle and a missing key both yield an empty string, which is still
        // handed to the loader.
        val url = this.intent.extras?.getString("URL", "") ?: ""
        glideImageLoader.loadImage(image, url)

        val adContainer = findViewById<FrameLayout>(R.id.x_ad_body_1)


    }

}
