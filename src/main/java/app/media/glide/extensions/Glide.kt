package app.media.glide.extensions

import android.content.Context
import app.media.optionAlbum
import app.media.optionPodcaster
import com.bumptech.glide.request.RequestOptions

// app.media's placeholder options under the names this package's callers use.
fun RequestOptions.applyAlbumPlaceholderOptions(context: Context) = optionAlbum(context)

fun RequestOptions.applyPodcasterPlaceholderOptions(context: Context) = optionPodcaster(context)
