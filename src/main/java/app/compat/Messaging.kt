// firebase-messaging and androidx.core notification members under the obfuscated names the app's calls use.
package app.compat

import android.app.PendingIntent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage

fun RemoteMessage.g() = from

fun RemoteMessage.i() = notification

fun RemoteMessage.Notification.a() = body

fun NotificationCompat.Builder.o(title: CharSequence?) = setContentTitle(title)

fun NotificationCompat.Builder.n(text: CharSequence?) = setContentText(text)

fun NotificationCompat.Builder.m(intent: PendingIntent?) = setContentIntent(intent)

fun NotificationCompat.Builder.l(color: Int) = setColor(color)

fun NotificationCompat.Builder.p(priority: Int) = setPriority(priority)

fun NotificationCompat.Builder.v(number: Int) = setNumber(number)

fun NotificationCompat.Builder.z(icon: Int) = setSmallIcon(icon)

fun NotificationCompat.Builder.c() = build()

fun NotificationCompat.BigPictureStyle.m(bitmap: Bitmap?) = bigPicture(bitmap)

fun NotificationCompat.BigPictureStyle.l(bitmap: Bitmap?) = bigLargeIcon(bitmap)
