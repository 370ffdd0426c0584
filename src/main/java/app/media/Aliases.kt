package app.media

import android.content.Context
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

// The media helpers under the other names and forms the screens call.

fun EditText.addAfterTextChangedListener(listener: (text: String) -> Unit) = afterTextChanged(listener)

fun RequestOptions.applyAlbumPlaceholderOptions(context: Context) = optionAlbum(context)

fun RequestOptions.applyPodcasterPlaceholderOptions(context: Context) = optionPodcaster(context)

@JvmName("applyPodcasterPlaceholderOptionsTo")
fun applyPodcasterPlaceholderOptions(options: RequestOptions, context: Context) = options.optionPodcaster(context)

fun String.openUrl() = openUrl(this)

fun ImageView.setAccentColorFilter(accent: Boolean) = setAccentColor(accent)

fun Bitmap.compressImage(context: Context?, width: Int, height: Int) = saveBitmapAsJpeg(this, context, width = width, height = height)

object MediaUtils {
    fun applyAlbumPlaceholderOptions(options: RequestOptions, context: Context) = options.optionAlbum(context)
}
