/*
 * Defines the download manager's public operations. Each one returns the Fetch type so calls can
 * be chained, and query results arrive through Func callbacks instead of return values.
 */
package fetch.api

import fetch.api.internal.FetchImpl
import fetch.api.internal.FetchModulesBuilder
import fetch.core.Func

@Suppress("unused", "MemberVisibilityCanBePrivate")
interface Fetch {
    fun addListener(listener: FetchListener): Fetch
    fun pause(id: Int): Fetch
    fun resume(id: Int): Fetch
    fun remove(id: Int): Fetch
    fun deleteGroup(
        groupId: Int
    ): Fetch

    fun getDownloads(
        func: Func<List<Download>>
    ): Fetch

    fun getDownloadsByNetwork(
        networkType: NetworkType,
        func: Func<List<Download>>
    ): Fetch

    fun updateRequest(
        request: Request,
        func: Func<Request>,
        throwableFunc: Func<Error>
    ): Fetch

    fun cancelAll(): Fetch

    companion object {
        /**
         * Builds the modules from the given configuration first, then passes that result, not the
         * original configuration, to FetchImpl to create the instance.
         */
        fun newInstance(fetchConfiguration: FetchConfiguration): Fetch {
            val configuration = FetchModulesBuilder.buildModules(fetchConfiguration = fetchConfiguration)
            return FetchImpl.newInstance(fetchConfiguration = configuration)
        }
    }
}
