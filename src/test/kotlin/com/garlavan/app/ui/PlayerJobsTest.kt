/*
 * Drives the player through Robolectric activities and checks what the media session reports. Each
 * test builds screens, presses their views, and waits through host.await until
 * MediaSessionManager's playback state and metadata show the expected item, position, speed or
 * mode. The tests share one Host per instance, whose app supplies ApiService,
 * PreferencesRepository and the session manager, and the @After method stops it. Most tests call
 * premium() first, and most start playback through playAlbum(), which opens album 1, presses play
 * and returns the PlayerActivity that this starts. The two ad tests leave out premium(), so they
 * run as a free user.
 */
package com.garlavan.app.ui

import android.app.Activity
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.api.ApiService
import app.api.PreferencesRepository
import app.media.session.MediaSessionManager
import app.repository.RemainingMediaRepository
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.ads.AdsFullActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.miniMediaPlayer.MiniMediaPlayer
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.app.ui.player.speed.SpeedSettingDialog
import com.google.android.gms.ads.InterstitialAd
import com.xw.repo.BubbleSeekBar
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    private val host = Host()
    private val api = host.app.kodein.direct.instance<ApiService>()
    private val prefs = host.app.kodein.direct.instance<PreferencesRepository>()
    /**
     * Created on first use, so a test that never reads the session does not create the manager.
     */
    private val manager by lazy { MediaSessionManager.factory.getInstance(host.app, host.component) }

    @After
    fun stop() = host.stop()

    /** Lets the main looper and the stand-in's threads run for a while. */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Logs the host account in through the API, stores its access token, then sets the VIP flag in
     * prefs.
     */
    private fun premium() {
        prefs.setAccessToken(api.login(mapOf("username" to "host@example.com", "password" to "secret12")).blockingGet().accessToken)
        prefs.setVip(true)
    }

    /**
     * Null until the manager has published a state, so playing() is false then, and callers using
     * !! first wait for playback.
     */
    private fun state() = manager.playbackState.value
    private fun playing() = state()?.state == PlaybackStateCompat.STATE_PLAYING
    /**
     * The playing item's id from the session metadata, null before any metadata arrives.
     */
    private fun mediaId() = manager.metadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The service plays [id] and the player shows it, its controls bound to that item. */
    private fun plays(player: Activity, id: String, title: String) =
        host.await { playing() && mediaId() == id && player.findViewById<TextView>(R.id.tv_albumTitle).text.toString() == title }

    /** The album's play button, once the album and its tracks have come, opens the player, which plays the first. */
    private fun playAlbum(): Activity {
        val album = Robolectric.buildActivity(AlbumActivity::class.java, AlbumActivity.newIntent(host.app, 1L)).setup().get()
        // Waits for the title and all 3 tracks, so play is pressed on a loaded list.
        host.await { album.findViewById<TextView>(R.id.tv_albumTitle).text.isNotEmpty() &&
            album.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_track).adapter?.itemCount == 3 }
        album.click(R.id.iv_play)
        // host.next() yields the activity that the play button started, which must be the player.
        val player = host.next()
        assertTrue(player is PlayerActivity)
        plays(player, "1", "Hello, World")
        return player
    }

    /** The player opened on the album's first item. */
    private fun player1() = Robolectric.buildActivity(PlayerActivity::class.java,
        PlayerActivity.createIntent(host.app, "1", 1L, MediaSessionManager.PlayType.ALBUM))

    private fun seek(player: Activity, percent: Int) {
        val bar = player.findViewById<SeekBar>(R.id.sb_player)
        // SeekBar has no getter for its change listener, so it is read from the private field.
        // Calling start and stop tracking around the progress change makes it look like a user
        // drag, so any handler tied to the end of a drag runs.
        val listener = ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(bar, "mOnSeekBarChangeListener")
        listener.onStartTrackingTouch(bar)
        bar.progress = percent
        listener.onStopTrackingTouch(bar)
        // The expected position is percent of 600 000 ms: 50 gives 300 000 and 20 gives 120 000.
        // Dividing by 100 first keeps the result exact.
        host.await { playing() && state()!!.position == 600_000L / 100 * percent }
        // Advancing the main looper clock by 200 ms lets posts delayed within that span run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun albumPlayOpensThePlayerWhoseControlsReachTheService() {
        premium()
        val player = playAlbum()
        // The play button toggles: the first press pauses, the second resumes.
        player.click(R.id.iv_play)
        host.await { state()!!.state == PlaybackStateCompat.STATE_PAUSED }
        player.click(R.id.iv_play)
        host.await { playing() }
        player.click(R.id.iv_forward)
        plays(player, "2", "Bugs We Loved")
        seek(player, 50)
        player.click(R.id.tv_speed)
        var dialog: androidx.fragment.app.Fragment? = null
        // The speed dialog is a fragment that is added later. The wait captures it only once its
        // view exists, because the next line looks up a view inside it.
        host.await { (player as PlayerActivity).supportFragmentManager.fragments.firstOrNull { it is SpeedSettingDialog }?.also { dialog = it }?.view != null }
        // Step 4 on the speed bar must reach the session as speed 1.5.
        dialog!!.requireView().findViewById<BubbleSeekBar>(R.id.sk_speed).progress = 4
        host.await { state()!!.playbackSpeed == 1.5f }
        player.click(R.id.iv_shuffle)
        host.await { manager.getController()!!.repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE }
        // Fetches item 2 from the API on every call, so the wait sees the server's current like
        // flag.
        fun liked() = api.getMedia(albumId = 1L).blockingGet().data.first { it.id == 2 }.isLike
        val before = liked()
        player.click(R.id.iv_like)
        // The like press must flip the flag, whichever value it started from.
        host.await { liked() != before }
    }

    @Test
    fun theMiniPlayerShowsThePlayingItemPausesAndOpensThePlayer() {
        premium()
        playAlbum()
        // Home is opened after playback has begun, so its mini player has a playing item to show.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val mini = home.findViewById<View>(R.id.mmp)
        val title = mini.findViewById<TextView>(R.id.tv_miniPlayerTitle)
        host.await { mini.isShown && title.text.isNotEmpty() }
        assertEquals(api.getMedia(albumId = 1L).blockingGet().data.first { it.id == 1 }.title, title.text.toString())
        mini.findViewById<View>(R.id.iv_miniPlayerAction).performClick()
        host.await { state()!!.state == PlaybackStateCompat.STATE_PAUSED }
        mini.findViewById<View>(R.id.iv_miniPlayerAction).performClick()
        host.await { playing() }
        // The click must start an activity whose MEDIA_ID_EXTRA is "NONE", so no item is named for
        // the player.
        mini.performClick()
        val intent = shadowOf(host.app).nextStartedActivity
        assertEquals("NONE", intent.getStringExtra("MEDIA_ID_EXTRA"))
    }

    @Test
    fun theMiniPlayerSeeksNoOtherTrackToAnItemsStoredPosition() {
        premium()
        playAlbum()
        val repository = host.app.kodein.direct.instance<RemainingMediaRepository>()
        // Stores 300 000 ms for item 2 while item 1 plays; the wait makes sure the repository
        // holds it first.
        repository.add("2", 300_000)
        host.await { repository.findMedia("2") != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<MiniMediaPlayer>(R.id.mmp).playMedia(1L, "2")
        settle()
        // Item 1 must still play below 300 000 ms, so item 2's stored position was not applied to
        // it.
        assertTrue(playing() && mediaId() == "1" && state()!!.position < 300_000L)
    }

    @Test
    fun aClosedPlayerNoLongerHearsItsAlbum() {
        premium()
        host.await { manager.connected.value == true } // as the home screen's mini player leaves it
        val player = player1().setup()
        plays(player.get(), "1", "Hello, World")
        player.get().click(R.id.iv_play)
        host.await { state()!!.state == PlaybackStateCompat.STATE_PAUSED }
        // Takes the player through its whole teardown, so it is destroyed before the list change
        // arrives.
        player.pause().stop().destroy()
        // The service reports that the album's list changed.
        host.service.get().notifyChildrenChanged("""{"parentId":"1","playTypeEnum":"ALBUM"}""")
        settle()
        // The state is still paused, so the change did not start playback again after the player
        // closed.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state()!!.state)
    }

    @Test
    fun stoppingPlaybackClosesTheRotatedPlayer() {
        premium()
        val player = player1().setup()
        plays(player.get(), "1", "Hello, World")
        // recreate() replaces the activity as a rotation would; the new instance must show the
        // same playing item.
        player.recreate()
        plays(player.get(), "1", "Hello, World")
        // Stopping through the transport controls, not the UI, must make the recreated instance
        // finish.
        manager.getTransportControls()!!.stop()
        host.await { player.get().isFinishing }
    }

    @Test
    fun aStoredPositionResumesWhenThePlayerOpensAgain() {
        premium()
        val player = playAlbum()
        // 20% is 120 000 ms, and pausing and then moving to item 2 must keep this position for
        // item 1.
        seek(player, 20)
        player.click(R.id.iv_play)
        host.await { state()!!.state == PlaybackStateCompat.STATE_PAUSED }
        player.click(R.id.iv_forward)
        plays(player, "2", "Bugs We Loved")
        player1().setup()
        // A new player on item 1 must resume at the stored 120 000 ms or later.
        host.await { playing() && mediaId() == "1" && state()!!.position >= 120_000L }
    }

    @Test
    fun minus10ClampsAtZeroAndPlus30NeedsMoreThan30sLeft() {
        premium()
        val player = playAlbum()
        // 1% is 6 000 ms, so going back 10 s must clamp into the first second, not go below zero.
        seek(player, 1)
        player.click(R.id.iv_replay10)
        host.await { state()!!.position in 0L..999L }
        seek(player, 20)
        player.click(R.id.iv_forward30)
        host.await { state()!!.position >= 150_000L }
        // 96% is 576 000 ms, which leaves 24 000 ms: less than 30 s.
        seek(player, 96)
        host.await { state()!!.position >= 576_000L }
        player.click(R.id.iv_forward30)
        settle()
        // With too little time left, the forward-30 press must neither reach the end nor move to
        // the next item.
        assertTrue(state()!!.position < 600_000L - 1_000L && mediaId() == "1")
    }

    @Test
    fun aFreeUserSeesTheHouseAdAtMostOnceIn30Minutes() {
        fun open() = player1().setup().get()
        open()
        // Captures the first activity started after the player opens, which must be the
        // full-screen ad.
        val ad: Intent = run { var i: Intent? = null; host.await { shadowOf(host.app).nextStartedActivity?.also { i = it } != null }; i!! }
        assertEquals(AdsFullActivity::class.java.name, ad.component!!.className)
        // A second opening right after the first must start no activity.
        open()
        settle()
        assertNull(shadowOf(host.app).nextStartedActivity)
    }

    @Test
    fun aShownInterstitialAlsoHoldsTheNextOneOffFor30Minutes() {
        // Uses create() only, so the interstitial field is read before the activity goes further
        // through its lifecycle.
        val ad = ReflectionHelpers.getField<InterstitialAd>(player1().create().get(), "mInterstitialAd")
        // The ad service reports the interstitial loaded (not the stand-in's failure), which shows it.
        ad.adListener.also { ad.adListener = null }.onAdLoaded()
        // A player opened afterwards must hold no interstitial at all.
        assertNull(ReflectionHelpers.getField<InterstitialAd?>(player1().setup().get(), "mInterstitialAd"))
    }
}
