/*
 * Declares a download purely as read-only properties, with no methods or default values, so each
 * implementation must supply every value itself.
 */
package com.tonyodev.fetch2

import android.os.Parcelable
import com.tonyodev.fetch2core.FileType
import java.io.Serializable

/**
 * Both Parcelable and Serializable, so a download can be passed in Android bundles and intents.
 */
interface Download : Parcelable, Serializable {

    val id: Int

    val status: Status

    val priority: Priority

    val networkType: NetworkType

    /**
     * An integer code converts back to this type through Error.valueOf, which returns UNKNOWN for
     * any code without a matching constant.
     */
    val error: Error

    val total: Long

    val downloadedBytes: Long

    val progress: Int

    val groupId: Int

    val url: String

    val namespace: String

    val file: String

    val headers: Map<String, String>

    val tag: String

    val isResumable: Boolean

    val order: Int

    val fileType: FileType

    val blockCount: Int

    val request: Request

    val enqueueAction: EnqueueAction

    val identifier: Long

    val created: Long
}
