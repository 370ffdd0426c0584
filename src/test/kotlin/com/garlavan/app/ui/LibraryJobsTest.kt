/*
 * Covers playlists, the playlist picker and downloads under Robolectric against the test host's
 * backend. Tests sign in through logIn, either as a newly registered free account or as the
 * premium host account, and logIn also sets the VIP flag and grants storage permissions. Screens
 * are built with Robolectric, their lists are forced into layout by list and row so view holders
 * exist, and dialogs are found by fragment tag through dialog. Backend state is read directly
 * through ApiService with blockingGet, and downloads through the Fetch instance from the app's
 * Kodein container. Each test therefore checks both what the screen shows and what was stored.
 */
package com.garlavan.app.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiService
import app.api.PreferencesRepository
import app.media.session.MediaSessionManager
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.app.ui.download.DownloadActivity
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.app.ui.playList.PlayListActivity
import com.garlavan.app.ui.playList.PlayListAddBottomDialog
import com.garlavan.app.ui.playList.PlayListMediaActivity
import com.garlavan.app.ui.playList.PlaylistDialogFragment
import com.garlavan.app.ui.playList.PlaylistViewModel
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Status
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    private val host = Host()
    /**
     * The API, preferences and Fetch are taken from the app's Kodein container when the test
     * instance is built.
     */
    private val kodein = host.app.kodein.direct
    private val api = kodein.instance<ApiService>()
    private val prefs = kodein.instance<PreferencesRepository>()
    private val fetch = kodein.instance<Fetch>()

    @After
    fun stop() = host.stop()

    /**
     * A free user is a freshly registered and verified account, while a premium user logs into the
     * host account; only the access token is stored in either case. setVip then sets the local
     * flag to match. Storage permissions are granted for the download tests.
     */
    private fun logIn(premium: Boolean) {
        if (!premium) {
            api.register(mapOf("username" to "new@example.com", "password" to "secret12")).blockingGet()
            val t = api.verifyUser(mapOf("username" to "new@example.com", "code" to host.backend.lastCode("new@example.com"))).blockingGet()
            prefs.setAccessToken(t.accessToken)
        } else prefs.setAccessToken(api.login(mapOf("username" to "host@example.com", "password" to "secret12")).blockingGet().accessToken)
        prefs.setVip(premium)
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Measures with unspecified specs (0) and lays out at 1000 by 4000, so rows get view holders.
     * It returns the list for chaining.
     */
    private fun list(screen: Activity, id: Int) = screen.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 4000) }
    /**
     * Lays the list out again before each lookup, so rows added since the last layout have
     * holders. The !! throws if position i is not bound.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.apply { measure(0, 0); layout(0, 0, 1000, 4000) }.findViewHolderForAdapterPosition(i)!!.itemView
    /** The dialog [tag] once it shows its view. */
    private fun dialog(screen: Activity, tag: String): DialogFragment {
        var dialog: DialogFragment? = null
        // The fragment counts as found only once its view exists, so callers can read its fields
        // at once.
        host.await { ((screen as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.also { dialog = it }?.view != null }
        return dialog!!
    }
    /**
     * Clicks the positive button on the most recent alert dialog, which is the confirmation shown
     * after a remove tap.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    private fun toast() = allTexts(ShadowToast.getLatestToast().view!!).joinToString()
    /**
     * Walks depth-first: a ViewGroup contributes its children's texts in child order, a TextView
     * contributes its text, and any other view contributes nothing.
     */
    private fun allTexts(v: View): List<String> =
        if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
    /**
     * Consumes one queued start request, like started in the other test classes.
     */
    private fun started(): Intent = run { var i: Intent? = null; host.await { shadowOf(host.app).nextStartedActivity?.also { i = it } != null }; i!! }
    /**
     * Returns the backend's first page of up to 20 playlists.
     */
    private fun playlists() = api.getPlaylists(1, 20).blockingGet().data
    /** The row's cover slots that show a loaded image. */
    private fun covers(row: View) = listOf(R.id.iv_coverOne, R.id.iv_coverTwo, R.id.iv_coverThree, R.id.iv_coverFour)
        .count { row.findViewById<ImageView>(it)?.drawable is BitmapDrawable }

    /** The album's track menu entry [entry] for the album's track [i]. */
    private fun albumMenu(i: Int, entry: Int): Activity {
        // Opens album 1 and waits until row i exists. It then taps that row's more icon and then
        // the given entry in the bottom sheet tagged AlbumMoreOptionBottomDialog.
        val album = Robolectric.buildActivity(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L)).setup().get()
        val rv = list(album, R.id.rv_track)
        host.await { rv.adapter!!.itemCount > i }
        row(rv, i).findViewById<View>(R.id.iv_more).performClick()
        dialog(album, "AlbumMoreOptionBottomDialog").requireView().findViewById<View>(entry).performClick()
        return album
    }

    @Test
    fun playlistsCreateTrimmedDeleteWithConfirmAndTheFreeLimit() {
        // The free account starts with no playlists, so the empty-state text shows and row 0 is
        // the add entry. After one playlist is created, the playlist is row 0 and the add entry
        // moves to row 1.
        logIn(premium = false)
        val screen = Robolectric.buildActivity(PlayListActivity::class.java).setup().get()
        val rv = list(screen, R.id.rv_playList)
        host.await { host.texts(screen.window.decorView).contains(screen.getString(R.string.playlist_empty_stat)) }
        row(rv, 0).performClick()
        val add = dialog(screen, "playListAdd").requireView()
        // A title with spaces around it must be stored trimmed.
        add.findViewById<TextView>(R.id.et_title).text = "  Road trip "
        add.findViewById<View>(R.id.btn_action).performClick()
        host.await { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Road trip"), playlists().map { it.title })
        assertTrue(host.texts(row(rv, 0)).contains("Road trip"))
        // With one playlist, a free user tapping add is sent to the promo instead of a second add
        // dialog.
        row(rv, 1).performClick()
        assertEquals(AdsActivity::class.java.name, started().component!!.className)
        // Removing and confirming empties the backend and brings the empty-state text back.
        row(rv, 0).findViewById<View>(R.id.iv_remove).performClick()
        confirm()
        host.await { playlists().isEmpty() && host.texts(screen.window.decorView).contains(screen.getString(R.string.playlist_empty_stat)) }
    }

    @Test
    fun rowsBoundToAnotherPlaylistShowNoneOfTheCoversTheyShowedBefore() {
        logIn(premium = true)
        // The premium account starts with one playlist, and twelve more make 13. With the add
        // entry, the picker holds 14 items.
        repeat(12) { api.createPlaylist(mapOf("title" to "List $it")).blockingGet() }
        val album = albumMenu(1, R.id.ll_addToPlayList)
        val picker = dialog(album, "PlayList").requireView().findViewById<RecyclerView>(R.id.rv_playList)
        // Row 0 is the playlist that already has media, and all four of its cover slots load
        // images.
        host.await { picker.adapter!!.itemCount == 14 && covers(row(picker, 0)) == 4 }
        // Shrinks the picker to 100 px tall, so 50 scrolls of 20 px (1000 px) recycle row 0's
        // holder for the empty new playlists. None of the rows then showing may still hold a cover
        // image.
        picker.apply { measure(0, 0); layout(0, 0, 1000, 100) }
        repeat(50) { picker.scrollBy(0, 20) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, (0 until picker.childCount).sumOf { covers(picker.getChildAt(it)) })
        // Keeps only the first two playlists the backend returns and deletes the rest, so the list
        // shows two playlists plus the add entry.
        playlists().drop(2).forEach { api.deletePlaylist(it.id).blockingGet() }
        val screen = Robolectric.buildActivity(PlayListActivity::class.java).setup().get()
        val rv = list(screen, R.id.rv_playList)
        host.await { rv.adapter!!.itemCount == 3 && covers(row(rv, 0)) == 4 }
        // After row 0 is removed, List 0 moves into the top row, which earlier showed four covers.
        // Once pending main-thread work has run, that row must show none.
        row(rv, 0).findViewById<View>(R.id.iv_remove).performClick()
        confirm()
        host.await { rv.adapter!!.itemCount == 2 && host.texts(row(rv, 0)).contains("List 0") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, covers(row(rv, 0)))
    }

    @Test
    fun addDialogsTheSystemRecreatesCloseAndTheUserCreatesAnew() {
        logIn(premium = true)
        // The premium account has one playlist, so row 1 is the add entry.
        val controller = Robolectric.buildActivity(PlayListActivity::class.java).setup()
        val rv = list(controller.get(), R.id.rv_playList)
        host.await { rv.adapter!!.itemCount == 2 }
        row(rv, 1).performClick()
        dialog(controller.get(), "playListAdd")
        // A second add dialog is shown directly under the tag bottomAdd.
        PlayListAddBottomDialog.newInstance {}.show(controller.get().supportFragmentManager, "bottomAdd")
        dialog(controller.get(), "bottomAdd")
        // After recreation, neither dialog may return. The new screen's add entry must still open
        // a working dialog, and the created playlist follows Editors' picks.
        val screen = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.supportFragmentManager.findFragmentByTag("playListAdd"))
        assertNull(screen.supportFragmentManager.findFragmentByTag("bottomAdd"))
        val rv2 = list(screen, R.id.rv_playList)
        host.await { rv2.adapter!!.itemCount == 2 }
        row(rv2, 1).performClick()
        val add = dialog(screen, "playListAdd").requireView()
        add.findViewById<TextView>(R.id.et_title).text = "Road trip"
        add.findViewById<View>(R.id.btn_action).performClick()
        host.await { playlists().map { it.title } == listOf("Editors' picks", "Road trip") }
    }

    @Test
    fun aPlaylistPickerClosedBeforeItsListArrivesDoesNotCrash() {
        logIn(premium = true)
        val album = Robolectric.buildActivity(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L)).setup().get()
        // The view model is taken from the album screen with the same factory class, and the test
        // waits on its loading flag.
        val vm = androidx.lifecycle.ViewModelProvider(album, PlaylistViewModel.PlaylistViewModelFactory(album))[PlaylistViewModel::class.java]
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // While the test runs, an error thrown from main-thread work fails the test; the previous
        // handler is restored in finally.
        main.setUncaughtExceptionHandler { _, e -> throw e } // as on a device, an error on the main thread ends the app
        try {
            // The picker for media 2 is shown and dismissed at once, before its list can load. The
            // wait below then lets the pending load finish after the dialog is gone.
            PlaylistDialogFragment.newInstance("2").apply { showNow(album.supportFragmentManager, "PlayList") }.dismiss()
            album.supportFragmentManager.executePendingTransactions()
            host.await { vm.loadingLiveData.value == false }
        } finally {
            main.uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun playlistPageShowsTracksPlaysAllAndRemovesATrack() {
        logIn(premium = true)
        // The premium account's first playlist holds four tracks, the first of which is Hello,
        // World.
        val playlist = playlists()[0]
        val screen = Robolectric.buildActivity(PlayListMediaActivity::class.java,
            Intent(host.app, PlayListMediaActivity::class.java).putExtra("PLAYLIST_EXTRA", playlist)).setup().get()
        val rv = list(screen, R.id.rv_track)
        host.await { rv.adapter!!.itemCount == 4 }
        assertTrue(host.texts(row(rv, 0)).contains("Hello, World"))
        screen.findViewById<View>(R.id.iv_play).performClick()
        val play = started()
        // Play all sends media id 1 with the PLAY_LIST type to the player.
        assertEquals(PlayerActivity::class.java.name to "1", play.component!!.className to play.getStringExtra("MEDIA_ID_EXTRA"))
        assertEquals(MediaSessionManager.PlayType.PLAY_LIST, play.getSerializableExtra("MEDIA_TYPE"))
        // Removing a track from the more menu lowers the backend count to 3, and the list follows.
        row(rv, 0).findViewById<View>(R.id.iv_more).performClick()
        dialog(screen, "AlbumMoreOptionBottomDialog").requireView().findViewById<View>(R.id.ll_removeFromPlayList).performClick()
        host.await { playlists()[0].mediaCount == 3 }
        assertEquals(3, rv.adapter!!.itemCount)
    }

    @Test
    fun addToPlaylistFromTheAlbumAndTheMaximumLeadsToThePromo() {
        logIn(premium = true)
        val album = albumMenu(1, R.id.ll_addToPlayList)
        val rv = dialog(album, "PlayList").requireView().findViewById<RecyclerView>(R.id.rv_playList)
        host.await { rv.adapter!!.itemCount == 2 }
        // Adding album track 1 to the first playlist shows the done toast and raises its count
        // from 4 to 5.
        row(rv, 0).performClick()
        host.await { ShadowToast.getLatestToast() != null }
        assertEquals(album.getString(R.string.done), toast())
        assertEquals(5, playlists()[0].mediaCount)
        // Five more adds made directly through the API bring the playlist to 10. The next add from
        // the picker asks for the promo, and the count stays at 10.
        for (m in listOf(4, 5, 7, 8, 9)) api.addMediaToPlaylist(mapOf("media_id" to "$m", "playlist_id" to "1")).blockingGet()
        val again = albumMenu(2, R.id.ll_addToPlayList)
        val rv2 = dialog(again, "PlayList").requireView().findViewById<RecyclerView>(R.id.rv_playList)
        host.await { rv2.adapter!!.itemCount == 2 }
        row(rv2, 0).performClick()
        assertEquals(AdsActivity::class.java.name, started().component!!.className)
        assertEquals(10, playlists()[0].mediaCount)
    }

    @Test
    fun aDownloadIsFetchedListedPlaysOfflineAndIsRemovedWithItsFile() {
        logIn(premium = true)
        // A download list is opened and then destroyed before the download starts. Its adapter
        // must stay empty afterwards.
        val left = Robolectric.buildActivity(DownloadActivity::class.java).setup()
        val leftList = list(left.get(), R.id.rv_download)
        left.pause().stop().destroy()
        albumMenu(0, R.id.ll_download)
        var file: File? = null
        // getDownloads answers through a callback, so file is set inside the callback and checked
        // in the await condition.
        host.await { fetch.getDownloads { d -> file = d.firstOrNull { it.status == Status.COMPLETED }?.let { File(it.file) } }; file != null }
        assertEquals(0, leftList.adapter!!.itemCount)
        assertTrue(file!!.length() > 0)
        val screen = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val rv = list(screen, R.id.rv_download)
        host.await { rv.adapter!!.itemCount == 1 }
        assertTrue(host.texts(row(rv, 0)).contains("Hello, World"))
        row(rv, 0).performClick()
        val play = started()
        assertEquals(MediaSessionManager.PlayType.DOWNLOAD, play.getSerializableExtra("MEDIA_TYPE"))
        // The backend is stopped before playback, so the player has only the local file.
        // ShadowMediaPlayer is given that path as a 600 000 ms source with no preparation delay,
        // so the player can prepare it.
        host.backend.stop()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file!!.absolutePath), ShadowMediaPlayer.MediaInfo(600_000, 0))
        Robolectric.buildActivity(PlayerActivity::class.java, play).setup()
        val manager = MediaSessionManager.factory.getInstance(host.app, host.component)
        // A playing state with media id 1 in the session metadata shows that the downloaded track
        // is the one playing.
        host.await { manager.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING &&
            manager.metadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "1" }
        // Removing the row must also delete the file.
        row(rv, 0).findViewById<View>(R.id.iv_remove).performClick()
        confirm()
        host.await { rv.adapter!!.itemCount == 0 }
        assertFalse(file!!.exists())
    }

    @Test
    fun freeUsersGetFiveDownloadsThenThePromoAndSeeTheFiveNewest() {
        logIn(premium = true)
        // Takes the first six media from albums 1, 3 and 4 in that order.
        val media = listOf(1L, 3L, 4L).flatMap { api.getMedia(albumId = it).blockingGet().data }.take(6)
        val screen = Robolectric.buildActivity(PlayListActivity::class.java).setup().get()
        val vm = androidx.lifecycle.ViewModelProvider(screen, com.garlavan.app.ui.download.DownloadViewModel.ViewModelFactory(screen))[com.garlavan.app.ui.download.DownloadViewModel::class.java]
        // Each download must complete before the next request, so the completed count equals the
        // media's index plus one.
        for (m in media) {
            vm.requestDownload(m)
            var n = 0
            host.await { fetch.getDownloads { n = it.count { it.status == Status.COMPLETED } }; n == media.indexOf(m) + 1 }
        }
        // Once the account is free, the list shows five downloads with the newest first. Another
        // request then leads to the promo.
        prefs.setVip(false)
        val list = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val rv = list(list, R.id.rv_download)
        host.await { rv.adapter!!.itemCount == 5 }
        assertTrue(host.texts(row(rv, 0)).contains(media.last().title))
        vm.requestDownload(api.getMedia(albumId = 5L).blockingGet().data[0])
        assertEquals(AdsActivity::class.java.name, started().component!!.className)
    }
}
