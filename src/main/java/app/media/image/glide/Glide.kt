package app.media.image.glide

import android.content.Context
import app.media.optionAlbum
import com.bumptech.glide.request.RequestOptions

/** app.media's album placeholder options under the name this package's callers use. */
fun RequestOptions.applyAlbumPlaceholderOptions(context: Context) = optionAlbum(context)
