// Stands in for com.akexorcist:localization 1.2 (LocalizationActivityDelegate, LanguageSetting,
// OnLocaleChangedListener): applies the chosen locale to each activity and keeps it in preferences.
package com.akexorcist.localizationactivity.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import java.util.Locale

/**
 * Keeps the chosen locale as a tag such as "en_US" in the "localization" preferences and applies
 * it to each context in attachBaseContext; setLanguage returns at once on an unchanged locale,
 * otherwise saves the new one, tells listeners, then recreates the activity.
 */
interface OnLocaleChangedListener {
    fun onAfterLocaleChanged()
}

object LanguageSetting {
    private var defaultLanguage: Locale = Locale.ENGLISH

    fun getLanguage(context: Context): Locale {
        val tag = context.getSharedPreferences("localization", Context.MODE_PRIVATE).getString("language", null)
        return tag?.split('_')?.let { Locale(it[0], it.getOrElse(1) { "" }) } ?: defaultLanguage
    }

    fun setLanguage(context: Context, locale: Locale) =
        context.getSharedPreferences("localization", Context.MODE_PRIVATE).edit().putString("language", locale.toString()).apply()

    fun setDefaultLanguage(locale: Locale) {
        defaultLanguage = locale
    }
}

class LocalizationActivityDelegate(private val activity: Activity) {
    private val listeners = mutableListOf<OnLocaleChangedListener>()

    fun addOnLocaleChangedListener(listener: OnLocaleChangedListener) {
        listeners.add(listener)
    }

    /** Nothing to restore: the locale is kept in preferences and applied in attachBaseContext. */
    fun onCreate(savedInstanceState: Bundle?) {
    }

    /** Saves a new locale and recreates the activity in it. */
    fun setLanguage(context: Context, language: String, country: String) {
        val locale = Locale(language, country)
        if (locale == LanguageSetting.getLanguage(context)) return
        LanguageSetting.setLanguage(context, locale)
        listeners.forEach { it.onAfterLocaleChanged() }
        activity.recreate()
    }

    fun setDefaultLanguage(language: String, country: String) = LanguageSetting.setDefaultLanguage(Locale(language, country))

    fun attachBaseContext(context: Context): Context {
        val locale = LanguageSetting.getLanguage(context)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    fun getApplicationContext(applicationContext: Context): Context = applicationContext

    fun getResources(resources: Resources): Resources = resources
}
