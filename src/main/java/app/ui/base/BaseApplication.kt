/*
 * Creates the app-wide LanguageManager before the base context is attached and re-applies the
 * saved language on configuration changes, so activities can reach it through the companion.
 */
package app.ui.base

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.locale.LanguageManager

abstract class BaseApplication : Application() {

    companion object {
        var localeManager: LanguageManager? = null
            get() = field!!

            private set
    }

    override fun attachBaseContext(base: Context?) {
        // When no base context is passed in, the application itself is used.
        localeManager = if (base != null) LanguageManager(base) else LanguageManager(this)
        super.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeManager!!.applySavedLanguage(this)
    }
}
