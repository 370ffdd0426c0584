// Stands in for com.akexorcist:localization 1.2 (LocalizationActivityDelegate = b, LanguageSetting = a,
// OnLocaleChangedListener = f_2, under the names the app calls): applies the chosen locale to each
// activity and keeps it in preferences.
package f.a.a.c

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import java.util.Locale

/** OnLocaleChangedListener: f = onAfterLocaleChanged. */
interface f_2 {
    fun f()
}

/** LanguageSetting: b = getLanguage. */
object a {
    private var defaultLanguage: Locale = Locale.ENGLISH

    fun b(context: Context): Locale {
        val tag = context.getSharedPreferences("localization", Context.MODE_PRIVATE).getString("language", null)
        return tag?.split('_')?.let { Locale(it[0], it.getOrElse(1) { "" }) } ?: defaultLanguage
    }

    fun setLanguage(context: Context, locale: Locale) =
        context.getSharedPreferences("localization", Context.MODE_PRIVATE).edit().putString("language", locale.toString()).apply()

    fun setDefaultLanguage(locale: Locale) {
        defaultLanguage = locale
    }
}

/**
 * LocalizationActivityDelegate: a = addOnLocaleChangedListener, i = onCreate, m = setLanguage,
 * k = setDefaultLanguage, b = attachBaseContext, e = getApplicationContext, f = getResources.
 */
class b(private val activity: Activity) {
    private val listeners = mutableListOf<f_2>()

    fun a(listener: f_2) {
        listeners.add(listener)
    }

    /** Nothing to restore: the locale is kept in preferences and applied in attachBaseContext. */
    fun i(savedInstanceState: Bundle?) {
    }

    /** Saves a new locale and recreates the activity in it. */
    fun m(context: Context, language: String, country: String) {
        val locale = Locale(language, country)
        if (locale == a.b(context)) return
        a.setLanguage(context, locale)
        listeners.forEach { it.f() }
        activity.recreate()
    }

    fun k(language: String, country: String) = a.setDefaultLanguage(Locale(language, country))

    fun b(context: Context): Context {
        val locale = a.b(context)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    fun e(applicationContext: Context): Context = applicationContext

    fun f(resources: Resources): Resources = resources
}
