/*
 * Converts a file-scheme Uri with a non-null path into a File, otherwise throwing
 * IllegalArgumentException.
 */
package app.net

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }

    return path?.let { uriPath ->
        File(uriPath)
    } ?: throw IllegalArgumentException("Uri path is null: $this")
}
