/*
 * Keeps the session tokens, language, subscription flag and intro flag in one SharedPreferences
 * file. Missing tokens read as empty strings, so callers test for emptiness rather than null.
 */
package app.api

import android.content.SharedPreferences

/**
 * The app's settings and session over one SharedPreferences file.
 */
class PreferencesRepository(private val preferences: SharedPreferences) {

    val accessToken: String get() = preferences.getString(ACCESS_TOKEN, null) ?: ""

    val refreshToken: String get() = preferences.getString(REFRESH_TOKEN, null) ?: ""

    val language: String? get() = preferences.getString(LANGUAGE, null)

    /**
     * apply writes to disk in the background, but the getters see the new value at once.
     */
    fun setAccessToken(token: String) = preferences.edit().putString(ACCESS_TOKEN, token).apply()

    fun setRefreshToken(token: String) = preferences.edit().putString(REFRESH_TOKEN, token).apply()

    fun setLanguage(language: String) = preferences.edit().putString(LANGUAGE, language).apply()

    fun isLoggedIn() = accessToken.isNotEmpty()

    fun isVip() = preferences.getBoolean(VIP, false)

    fun setVip(vip: Boolean) = preferences.edit().putBoolean(VIP, vip).apply()

    /** Whether the intro was seen before; from now on it counts as seen. */
    fun markIntroSeen() = preferences.getBoolean(INTRO_SEEN, false).also { preferences.edit().putBoolean(INTRO_SEEN, true).apply() }

    /**
     * Logout drops both tokens and the VIP flag. It keeps the language and the intro flag, so
     * these survive the next login.
     */
    fun logout() = preferences.edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(VIP).apply()

    private companion object {
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val LANGUAGE = "language"
        const val VIP = "vip"
        const val INTRO_SEEN = "intro_seen"
    }
}
