package com.syvolor.common.component

import android.os.Bundle
import com.syvolor.common.lib.ImageLoader

/** The example subclass the library screen asks for: assigns its image loader before the screen is built. */
class ExampleImageViewer : ImageViewerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, which builds the screen that uses the loader.
        glideImageLoader = ImageLoader(this, 0)
        super.onCreate(savedInstanceState)
    }
}
