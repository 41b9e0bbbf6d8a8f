/*
 * Application entry point: it installs MultiDex when the base context attaches, then at creation
 * starts the Audience Network ad SDK, the AppPrefs singleton and analytics. onTerminate clears the
 * AppPrefs instance before the parent runs.
 */
package com.syvolor.spin.one

import android.content.Context
import androidx.multidex.MultiDex
import app.analytics.Analytics
import app.ui.base.BaseApplication
import com.syvolor.spin.one.ui.AppPrefs
import com.facebook.ads.AudienceNetworkAds

class App : BaseApplication() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here so that the secondary dex files are loaded before onCreate touches any
        // classes inside them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        AppPrefs.getInstance(this)
        Analytics.get(this)
    }

    override fun onTerminate() {
        AppPrefs.getInstance(this).clearInstance()
        super.onTerminate()
    }
}
