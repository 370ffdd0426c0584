// firebase-analytics members under the obfuscated names the app's calls use.
package app.compat.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

fun FirebaseAnalytics.a(name: String, params: Bundle?) = logEvent(name, params)
