/*
 * Gives subclasses one lazily built coroutine scope on the main dispatcher, tied to a single job.
 */
package app.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseRepository {
    protected val scope by lazy {
        CoroutineScope(contextScope)
    }

    private val contextScope by lazy {
        job + Dispatchers.Main
    }

    private var job = Job()
}
