package app.media.download.util

import app.media.download
import com.garlavan.dependency.data.model.MediaModel
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Request

/** app.media's download under the name the downloads screen uses. */
fun MediaModel.downloadMedia(fetch: Fetch, onSuccess: (request: Request) -> Unit, onError: (error: Error) -> Unit) =
    download(fetch, onSuccess, onError)
