/*
 * Saves a chosen language code in private SharedPreferences and builds a Context whose resources
 * use it. From Nougat on, the chosen locale is placed ahead of the system default list. On older
 * versions a single locale is set, through a new configuration context from API 17, or before that
 * by changing the given context's resources in place. Both entry points also change the
 * process-wide default Locale.
 */
package app.locale

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import app.platform.version.AndroidVersion
import java.util.Locale

class LanguageManager(context: Context) {
    /**
     * One string names both the preferences file and the key inside it.
     */
    private val prefKey = "twLangPref"
    private val prefs: SharedPreferences =
        context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
    /**
     * One editor is created here and reused by every save.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    @SuppressLint("ApplySharedPref")
    private fun saveLanguage(language: String) {
        // Use commit so the write finishes before the new locale is applied
        editor.putString(prefKey, language).commit()
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun applyLocaleList(configuration: Configuration, locale: Locale) {
        // Insertion order keeps the chosen locale first and drops duplicates; defaults [en, hi]
        // with choice hi give [hi, en].
        val localesSet = LinkedHashSet<Locale>()
        localesSet.add(locale)

        val defaultLocales = LocaleList.getDefault()
        for (idx in 0 until defaultLocales.size()) {
            localesSet.add(defaultLocales.get(idx))
        }

        configuration.setLocales(LocaleList(*localesSet.toTypedArray()))
    }

    private fun createLocalizedContext(context: Context, language: String): Context {
        val locale = Locale(language)
        // This changes the default for the whole process, not only for the returned context.
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        // A copy, so the first two branches leave the context's own configuration untouched.
        val newConfiguration = Configuration(configuration)

        if (AndroidVersion.isNougat()) {
            applyLocaleList(newConfiguration, locale)
            return context.createConfigurationContext(newConfiguration)
        } else if (AndroidVersion.isJellyBeanMr1()) {
            newConfiguration.setLocale(locale)
            return context.createConfigurationContext(newConfiguration)
        } else {
            // Pre-API-17 path: mutates the given resources and returns the same context.
            @Suppress("DEPRECATION")
            newConfiguration.locale = locale
            @Suppress("DEPRECATION")
            resources.updateConfiguration(newConfiguration, resources.displayMetrics)
            return context
        }
    }

    /**
     * Set the saved locale for the context provided.
     */
    fun applySavedLanguage(context: Context): Context {
        return createLocalizedContext(context = context, language = this.getLanguage())
    }

    /**
     * Update the saved language to a new locale
     */
    fun updateLanguage(context: Context, language: String): Context {
        // Saved first, so a later applySavedLanguage uses the same language.
        this.saveLanguage(language = language)
        return createLocalizedContext(context = context, language = language)
    }

    /**
     * Falls back to "en" when nothing has been saved.
     */
    fun getLanguage(): String = this.prefs.getString(this.prefKey, "en") ?: "en"

    /**
     * Any saved value other than "en", such as "fr", gives "en".
     */
    fun getAlternateLanguage(): String = if (getLanguage() == "en") "hi" else "en"
}
