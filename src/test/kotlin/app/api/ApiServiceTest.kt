/*
 * Drives the app's ApiService, built by the Application's Kodein container, against a Backend
 * started for each test. The Backend's base URL is put in the garlavan.api.url property. The tests
 * cover registration and verification, catalog parsing, playlists and their limit, paging, field
 * errors and the token refresh on 401. logIn registers, verifies with the code the Backend
 * recorded, and stores both tokens in PreferencesRepository, which later authenticated calls rely
 * on.
 */
package app.api

import com.garlavan.app.GarlavanApplication
import com.garlavan.app.ui.auth.AccountViewModel
import com.garlavan.dependency.data.model.BaseErrorModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import stub.backend.Backend

/** The app's ApiService, Retrofit, models and AuthInterceptor as the Application builds them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    /**
     * Declared before the container fields, so the property is already set when ApiService is
     * resolved below.
     */
    private val backend = Backend.start(0).also { System.setProperty("garlavan.api.url", it.baseUrl()) }
    private val kodein = (RuntimeEnvironment.getApplication() as GarlavanApplication).kodein.direct
    private val api = kodein.instance<ApiService>()
    private val preferences = kodein.instance<PreferencesRepository>()

    @After
    fun stop() = backend.stop()

    /**
     * Returns the HttpException the call must throw. A successful call fails the test with
     * AssertionError, and any other exception propagates.
     */
    private fun httpError(call: () -> Any?): HttpException =
        try { call(); throw AssertionError("no error") } catch (e: HttpException) { e }

    /**
     * The default username lets most tests log in with a fresh account. The password matches the
     * one used in registerVerifyAndLogin.
     */
    private fun logIn(username: String = "new@example.com") {
        api.register(mapOf("username" to username, "password" to "secret12")).blockingGet()
        val tokens = api.verifyUser(mapOf("username" to username, "code" to backend.lastCode(username))).blockingGet()
        preferences.setAccessToken(tokens.accessToken)
        preferences.setRefreshToken(tokens.refreshToken)
    }

    @Test
    fun registerVerifyAndLogin() {
        val body = mapOf("username" to "09121234567", "password" to "secret12")
        api.register(body).blockingGet()
        // Logging in before verification must be refused with 400. After verifyUser, the same body
        // yields both tokens.
        assertEquals(400, httpError { api.login(body).blockingGet() }.code())
        api.verifyUser(mapOf("username" to "09121234567", "code" to backend.lastCode("09121234567"))).blockingGet()
        val tokens = api.login(body).blockingGet()
        assertTrue(tokens.accessToken.isNotEmpty() && tokens.refreshToken.isNotEmpty())
    }

    @Test
    fun catalogParsesIntoTheModels() {
        val home = api.getHome().blockingGet()
        assertTrue(home.homepage.isNotEmpty())
        assertTrue(api.getCategories().blockingGet().podcast.isNotEmpty())
        val album = api.getAlbum(1).blockingGet()
        assertEquals("Code and Coffee", album.title)
        assertEquals("tech-talk", album.channel?.slug)
        val media = api.getMedia(albumId = 1).blockingGet().data
        // Every media item of album 1 must be accessible and have a URL, while album 2's first
        // item is not accessible.
        assertTrue(media.all { it.album.id == 1L && it.hasAccess && it.url != null })
        assertFalse(api.getMedia(albumId = 2).blockingGet().data.first().hasAccess)
        assertTrue(api.search(1, 10, "Coffee").blockingGet().albums.data.any { it.id == 1L })
    }

    @Test
    fun playlistRoundTripAndItsMaximum() {
        logIn()
        val playlist = api.createPlaylist(mapOf("title" to "Mine")).blockingGet()
        api.addMediaToPlaylist(mapOf("media_id" to "1", "playlist_id" to playlist.id.toString())).blockingGet()
        // The playlist's mediaCount must reflect the one item just added.
        assertEquals(1, api.getPlaylists(1, 20).blockingGet().data.first { it.id == playlist.id }.mediaCount)
        assertEquals(listOf(1), api.getMedia(playlistId = playlist.id).blockingGet().data.map { it.id })
        api.removeMediaFromPlaylist(playlist.id, 1).blockingGet()
        assertTrue(api.getMedia(playlistId = playlist.id).blockingGet().data.isEmpty())
        // Adds ids 1 to 11 to the now empty playlist until one call fails. The error body is
        // parsed to check that the failure is the maximum-reached code rather than any other
        // error.
        val error = httpError { for (id in 1..11) api.addMediaToPlaylist(mapOf("media_id" to "$id", "playlist_id" to "${playlist.id}")).blockingGet() }
        assertEquals("PlaylistMediaReachToMaximumException", Gson().fromJson(error.response()!!.errorBody()!!.string(), BaseErrorModel::class.java).errorCode)
        assertTrue(api.deletePlaylist(playlist.id).blockingGet().isSuccessful)
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        val first = api.getAlbums(page = 1, perPage = 3).blockingGet()
        val last = api.getAlbums(page = first.lastPage, perPage = 3).blockingGet()
        assertTrue(first.lastPage > 1)
        assertEquals(last.currentPage, last.lastPage)
        // Summing page sizes from 1 to lastPage must give total, so pages of 3 neither drop nor
        // repeat items.
        assertEquals(first.total, (1..first.lastPage).sumOf { api.getAlbums(page = it, perPage = 3).blockingGet().data.size })
    }

    @Test
    fun fieldErrorsParseIntoTheErrorModel() {
        logIn()
        val error = httpError { api.updateUser(mapOf("mobile_number" to "123")).blockingGet() }
        assertEquals(422, error.code())
        // The TypeToken keeps the generic argument, so Gson parses message as ValidationErrors and
        // mobileNumber can be read.
        val type = object : TypeToken<BaseErrorModel<AccountViewModel.ValidationErrors>>() {}.type
        val model: BaseErrorModel<AccountViewModel.ValidationErrors> = Gson().fromJson(error.response()!!.errorBody()!!.string(), type)
        assertTrue(model.message.mobileNumber!!.isNotEmpty())
    }

    @Test
    fun interceptorSendsTheTokenAndRefreshesItOnceOn401() {
        // Without stored tokens, getUser comes back as 401.
        assertEquals(401, httpError { api.getUser().blockingGet() }.code())
        logIn("me@example.com")
        assertEquals("me@example.com", api.getUser().blockingGet().username)
        val expired = preferences.accessToken
        // With a 1 s lifetime and a 1.1 s sleep, the stored access token has expired. getUser must
        // still succeed, and both stored tokens must change, showing the interceptor refreshed and
        // saved a new pair.
        backend.setTokenTtlSeconds(1)
        Thread.sleep(1_100)
        val refreshToken = preferences.refreshToken
        assertEquals("me@example.com", api.getUser().blockingGet().username)
        assertNotEquals(expired, preferences.accessToken)
        assertNotEquals(refreshToken, preferences.refreshToken)
    }

    @Test
    fun aFailedRefreshPassesThe401On() {
        logIn()
        // Zero lifetime plus an unknown refresh token makes the refresh fail, so the 401 must
        // reach the caller as an HttpException.
        backend.setTokenTtlSeconds(0)
        preferences.setRefreshToken("unknown")
        assertEquals(401, httpError { api.getUser().blockingGet() }.code())
        assertNull(backend.lastCode("nobody@example.com"))
    }
}
