/*
 * Wraps each activity's base context with the saved language, and lets subclasses switch language
 * by saving it and relaunching a given activity in a fresh task. It depends on BaseApplication
 * having set up the LanguageManager first.
 */
package app.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.view.ViewUtils

abstract class LocaleActivity : AppCompatActivity() {

    val language: String
        get() = BaseApplication.localeManager!!.getAlternateLanguage()

    /**
     * The default language is whatever getAlternateLanguage reports. CLEAR_TASK together with
     * NEW_TASK drops the current back stack, so the launched activity starts alone under the new
     * language. When restart is set, the process exits after the launch.
     */
    fun setNewLocale(language: String = this.language, restart: Boolean, launchIntent: Class<*>): Boolean {
        BaseApplication.localeManager!!.updateLanguage(this, language)
        val refresh = Intent(this, launchIntent)
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(refresh)
        if (restart) System.exit(0)
        return true
    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) super.attachBaseContext(BaseApplication.localeManager!!.applySavedLanguage(newBase))
        else super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewUtils().exitFullscreen(this)
    }
}
