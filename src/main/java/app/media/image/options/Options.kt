package app.media.image.options

import android.content.Context
import app.media.optionPodcaster
import com.bumptech.glide.request.RequestOptions

fun RequestOptions.applyPodcasterPlaceholderOptions(context: Context) = optionPodcaster(context)
