/*
 * Registers the app-wide Glide module through the @GlideModule annotation; applyOptions only
 * defers to the default builder, so Glide's own defaults stay in force.
 */
package com.syvolor.common.lib

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideModuleLoader : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) =
        super.applyOptions(context, builder)

}
