/*
 * Downloads a media model's audio into the top activity's cache directory through Fetch, but only
 * after the storage permission is granted. downloadMedia goes ahead only when the model has a url,
 * and otherwise shows a toast. When the library asks for a rationale, StoragePermissionRequester
 * shows showPermissionRationale. Once the permission is granted, a freshly built request is
 * enqueued. A permanent denial leads to showStoragePermissionRationale, whose only button opens
 * the app settings.
 */
package app.media

import androidx.appcompat.app.AlertDialog
import app.resources.StringResources
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.constant.PermissionConstants
import com.google.gson.Gson
import com.garlavan.dependency.data.model.MediaModel
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import java.io.File

fun MediaModel.downloadMedia(
    fetch: Fetch,
    onSuccess: (request: Request) -> Unit,
    onError: (error: Error) -> Unit
) {
    // The file is named from the model id, so models that share an id map to the same cache path.
    // The request built here only decides whether to go ahead; it is not the one enqueued.
    val request = url?.run {
        val topActivity = ActivityUtils.getTopActivity()

        FileUtils.createOrExistsDir(topActivity.cacheDir)

        val file = File(topActivity.cacheDir, "$id.mp3")

        Request(this,
            file.absolutePath
        ).apply {
            priority = Priority.HIGH
            networkType = NetworkType.ALL
            // The model is serialized to JSON in a header named model, so the request carries the
            // full model along with the download.
            addHeader("model", Gson().toJson(this@downloadMedia))
        }
    }

    request?.let {
        PermissionUtils
            .permission(PermissionConstants.STORAGE)
            .rationale(StoragePermissionRequester)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    val topActivity = ActivityUtils.getTopActivity()

                    FileUtils.createOrExistsDir(topActivity.cacheDir)

                    // The request is rebuilt here with the same path, priority, network type and
                    // header as above. Fetch then hands the enqueued request to onSuccess or the
                    // error to onError.
                    fetch.enqueue(
                        url?.run {
                            val file = File(topActivity.cacheDir, "$id.mp3")
                            Request(
                                this,
                                file.absolutePath
                            )
                        }?.apply {
                            priority = Priority.HIGH
                            networkType = NetworkType.ALL
                            addHeader("model", Gson().toJson(this@downloadMedia))
                        }!!,
                        { result -> onSuccess(result) },
                        { error -> onError(error) }
                    )
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    // Only a permanent denial shows the settings dialog, since the system will no
                    // longer prompt. An ordinary denial is only logged.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        showStoragePermissionRationale()
                    }

                    LogUtils.d(permissionsDeniedForever, permissionsDenied)
                }
            })
            .theme(PermissionSettingsOpener)
            .request()
    } ?: run {
        // A model without a url is never downloaded; the user gets a short toast instead.
        ToastUtils.showShort(StringResources.go_to_plus)
    }
}

/**
 * The dialog cannot be cancelled, and its only button opens the app details settings. If there is
 * no top activity, nothing is shown.
 */
fun showStoragePermissionRationale() {
    ActivityUtils.getTopActivity()?.let { activity ->
        AlertDialog.Builder(activity).apply {
            setTitle(StringResources.important)
            setMessage(StringResources.need_access_to_local_storage)
            setPositiveButton(StringResources.yes, OpenSettingsClickListener)
            setCancelable(false)
        }.create().show()
    }
}

/**
 * The dialog cannot be cancelled, so the user must choose: yes calls again(true) to retry the
 * request, and no calls again(false) to stop it.
 */
fun showPermissionRationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
    ActivityUtils.getTopActivity()?.let { activity ->
        AlertDialog.Builder(activity).apply {
            setTitle(StringResources.important)
            setMessage(StringResources.need_access_to_local_storage)
            setPositiveButton(StringResources.yes) { _, _ ->
                shouldRequest.again(true)
            }
            setNegativeButton(StringResources.no) { _, _ ->
                shouldRequest.again(false)
            }
            setCancelable(false)
        }.create().show()
    }
}
