// Gson members under the obfuscated names the app's calls use.
package app.compat.gson

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

fun TypeToken<*>.e(): Type = type
