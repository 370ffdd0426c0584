/*
 * Runs the app's screens under Robolectric with a fresh Host for each test. The splash must route
 * to intro on the first run and to home on the next. The version set on the Backend either blocks
 * with a message or asks and continues after confirmation, and every app activity in the manifest
 * must open with a shared set of extras. Activities are built directly or taken from the intents
 * the app starts, through host.next.
 */
package com.garlavan.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import app.media.session.MediaSessionManager
import com.garlavan.app.ui.channel.PodcasterType
import com.garlavan.app.ui.ads.AdsDataEntity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.intro.IntroActivity
import com.garlavan.app.ui.splash.SplashScreenActivity
import com.garlavan.dependency.data.model.AdsModel
import com.garlavan.dependency.data.model.PlayListModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val host = Host()

    @After
    fun stop() = host.stop()

    private fun splash() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    @Test
    fun splashOpensIntroOnTheFirstRunAndHomeAfter() {
        // Both splashes run in the same test, so what the first run leaves behind makes the second
        // one route to HomeActivity.
        splash()
        assertTrue(host.next() is IntroActivity)
        splash()
        assertTrue(host.next() is HomeActivity)
    }

    @Test
    fun aForceVersionShowsTheMessageAndStays() {
        // With setVersion(100, 100), the splash must show the message dialog and start no
        // activity.
        host.backend.setVersion(100, 100)
        splash()
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("A newer version is available.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(host.app).nextStartedActivity)
    }

    @Test
    fun aRegularVersionAsksAndGoesOnAfterConfirm() {
        // With setVersion(0, 100), the splash asks first and starts nothing until the positive
        // button is clicked.
        host.backend.setVersion(0, 100)
        splash()
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNull(shadowOf(host.app).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.next() is IntroActivity)
    }

    /** Each activity in the manifest opens with the extras its launchers put. */
    @Test
    fun everyActivityOpens() {
        // One Bundle carries the extras of every launcher. Each activity reads the keys it needs
        // and ignores the rest.
        val extras = Bundle().apply {
            putString("CHANNEL_SLUG", "tech-talk")
            putSerializable("PODCASTER_LIST_TYPE_EXTRA", PodcasterType.FOLLOWING_TYPE)
            putParcelable("PLAYLIST_EXTRA", PlayListModel(1, "Mine", 0, true, emptyList(), null))
            putString("KEY_USERNAME", "new@example.com")
            putLong("AlbumActivity.ALBUM_ID", 1)
            putLong("ALBUM_ID", 1)
            putInt("CATEGORY_ID", 1)
            putString("TITLE", "Podcasts")
            putString("MEDIA_ID_EXTRA", "1")
            putLong("ALBUM_ID_EXTRA", 1)
            putSerializable("MEDIA_TYPE", MediaSessionManager.PlayType.ALBUM)
            putParcelable("ADS_ENTITY", AdsDataEntity(host.files + "img/al-1.png", AdsModel.AdsType.ALBUM, "1"))
            putString("EXTRA_KEYWORD", "Coffee")
        }
        val activities = host.app.packageManager.getPackageInfo(host.app.packageName, PackageManager.GET_ACTIVITIES).activities
        // The prefix filter leaves out activities that libraries add to the merged manifest.
        for (name in activities.map { it.name }.filter { it.startsWith("com.garlavan") }) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Activity>
            try {
                Robolectric.buildActivity(type, Intent(host.app, type).putExtras(extras)).setup()
                host.await { true }
            } catch (e: Throwable) {
                // Any failure is rethrown with the activity's class name, so the test report names
                // the screen that broke.
                throw AssertionError("$name does not open", e)
            }
        }
    }
}
