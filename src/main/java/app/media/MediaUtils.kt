/*
 * Helpers for showing content: opening web links in a Chrome custom tab, preset Glide options for
 * album and podcaster images, and writing a scaled, compressed JPEG to the cache directory.
 * openUrl filters the link and passes the top activity to openInCustomTab. The tab launches only
 * once the custom tabs service connects.
 */
package app.media

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.DrawableResources
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date

fun openInCustomTab(context: Context, uri: Uri) {
    // Binds by Chrome's package name. If that bind fails, the connection callback never runs and
    // no tab opens.
    CustomTabsClient.bindCustomTabsService(
        context,
        "com.android.chrome",
        object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                with(CustomTabsIntent.Builder().build()) {
                    // warmup(0) asks the browser to prepare before launchUrl opens the tab with
                    // the default intent built above.
                    client.warmup(0)
                    launchUrl(context, uri)
                }
                // The tab runs on its own once launched, so the binding is let go.
                context.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                //Do nothing
            }
        })
}

fun openUrl(url: String?) {
    val topActivity: Activity = ActivityUtils.getTopActivity()

    url?.apply {
        // The prefix check accepts both http and https links. Null urls and other schemes are
        // ignored without feedback.
        if (startsWith("http"))
            openInCustomTab(topActivity, Uri.parse(this))
    }
}

fun RequestOptions.applyAlbumPlaceholderOptions(context: Context): RequestOptions {
    // The spinner is started here so it animates while the image loads. If loading fails, the
    // album placeholder replaces it, and results are cached on disk in every form.
    return placeholder(CircularProgressDrawable(context).apply {
        strokeWidth = 5f
        centerRadius = 30f
        start()
    })
        .error(DrawableResources.img_placeholder_album)
        .priority(Priority.HIGH)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

}

/**
 * Same as the album options, except that the error image is the user placeholder.
 */
fun RequestOptions.applyPodcasterPlaceholderOptions(context: Context): RequestOptions {
    return placeholder(CircularProgressDrawable(context).apply {
        strokeWidth = 5f
        centerRadius = 30f
        start()
    })
        .error(DrawableResources.img_placeholder_user)
        .priority(Priority.HIGH)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
}

fun saveBitmapAsJpeg(
    bitmap: Bitmap,
    context: Context?,
    fileName: String = "${Date().time}.jpg",
    width: Int,
    height: Int
): File {
    val jpegFile = File(context?.cacheDir, fileName)
    // createNewFile leaves an existing file in place, and the FileOutputStream below then
    // overwrites its contents.
    jpegFile.createNewFile()

    val bos = ByteArrayOutputStream()
    // The bitmap is scaled to width by height, then compressed in memory at JPEG quality 50 out of
    // 100 before it is written out.
    ImageUtils.scale(bitmap, width, height).compress(Bitmap.CompressFormat.JPEG, 50, bos)
    val bitmapData = bos.toByteArray()

    FileOutputStream(jpegFile).use { fos ->
        fos.write(bitmapData)
        fos.flush()
    }

    return jpegFile
}
