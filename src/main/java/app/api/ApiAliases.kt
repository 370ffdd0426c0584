package app.api

/** ApiService calls under the names the screens use (extensions: Retrofit's proxy serves no default methods). */
fun ApiService.getHomePage() = getHome()

fun ApiService.channelsWithDefaults(page: Int?, perPage: Int?) = searchChannels(page, perPage)

fun ApiService.mediasWithDefaults(albumId: Long? = null, playlistId: Long? = null, page: Int? = null) =
    getMedia(albumId, playlistId, null, page)

/** The channel's albums: the endpoint filters them by channel_id, which takes the slug. */
fun ApiService.getAlbums(page: Int?, pageSize: Int?, channelSlug: String?) =
    getAlbums(page = page, perPage = pageSize, channelId = channelSlug)

/** The channel by the slug the screen reads from its intent (always put by its launchers). */
fun ApiService.getChannel(slug: String?) = getChannel(slug!!)
