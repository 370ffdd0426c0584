/*
 * Checks the promotion screen, full-screen house ads and push-message handling under Robolectric.
 * Outgoing intents are compared through target, which reduces an intent to its class, to its
 * action when it names no component, and to its data and extras. Two intents built separately
 * therefore compare equal when they lead to the same place with the same extras. push feeds a
 * message through the messaging service and returns the notification posted under id 0, and tap
 * reads the intent wrapped in that notification's content intent.
 */
package com.garlavan.app.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiService
import app.api.PreferencesRepository
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.services.FirebaseCloudMessagingService
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.app.ui.ads.AdsDataEntity
import com.garlavan.app.ui.ads.AdsFullActivity
import com.garlavan.app.ui.ads.CircleBulletSpan
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.auth.RegisterActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.app.ui.profile.ProfileActivity
import com.google.android.gms.ads.AdView
import com.garlavan.dependency.data.model.AdsModel.AdsType
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Promotion, house ads and push messages. */
@RunWith(RobolectricTestRunner::class)
class MessagesJobsTest {

    private val host = Host()

    @After
    fun stop() = host.stop()

    private fun started(): Intent {
        var intent: Intent? = null
        host.await { shadowOf(host.app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Where an intent leads: the screen, the link and the extras. */
    private fun target(i: Intent) = listOf(i.component?.className, i.action.takeIf { i.component == null }, i.dataString,
        i.extras?.let { e -> e.keySet().associateWith { e.get(it) } }.orEmpty())

    private fun logIn() {
        val api = host.app.kodein.direct.instance<ApiService>()
        // Logs into the host account and stores only its access token.
        val tokens = api.login(mapOf("username" to "host@example.com", "password" to "secret12")).blockingGet()
        host.app.kodein.direct.instance<PreferencesRepository>().setAccessToken(tokens.accessToken)
    }

    @Test
    fun promoShowsBulletsAndLeadsToPaymentOrRegister() {
        val promo = Robolectric.buildActivity(AdsActivity::class.java).setup().get()
        val text = promo.findViewById<TextView>(R.id.tv_description).text as Spanned
        // The description must carry at least one CircleBulletSpan.
        assertTrue(text.getSpans(0, text.length, CircleBulletSpan::class.java).isNotEmpty())
        // As a guest, the yes button leads to register. After logIn the same button leads to
        // payment, and no closes the promo.
        promo.findViewById<TextView>(R.id.bt_yes).performClick()
        assertEquals(RegisterActivity::class.java.name, started().component!!.className)
        logIn()
        promo.findViewById<TextView>(R.id.bt_yes).performClick()
        assertEquals(PaymentActivity::class.java.name, started().component!!.className)
        promo.findViewById<TextView>(R.id.bt_no).performClick()
        assertTrue(promo.isFinishing)
    }

    @Test
    fun aTapOnAFullScreenAdFollowsItsActionAndCloses() {
        // Pairs each ad type with the intent the app builds for it directly: album 1, the channel
        // tech-talk, and payment, which has no target value.
        val targets = mapOf(
            AdsDataEntity(host.files + "img/al-1.png", AdsType.ALBUM, "1") to target(AlbumActivity.newIntent(host.app, 1L)),
            AdsDataEntity(host.files + "img/al-1.png", AdsType.CHANNEL, "tech-talk") to target(ChannelActivity.createIntent(host.app, "tech-talk")),
            AdsDataEntity(host.files + "img/al-1.png", AdsType.PAYMENT, null) to target(Intent(host.app, PaymentActivity::class.java)))
        for ((ad, expected) in targets) {
            val screen = Robolectric.buildActivity(AdsFullActivity::class.java,
                Intent(host.app, AdsFullActivity::class.java).putExtra("ADS_ENTITY", ad)).setup().get()
            // Tapping the image follows the ad's action and finishes the screen.
            screen.findViewById<android.view.View>(R.id.iv).performClick()
            assertEquals(expected, target(started()))
            assertTrue(screen.isFinishing)
        }
    }

    private fun push(dataType: String, data: String, image: String? = null): Notification {
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        // The data argument is inserted into the JSON as given, so callers pass it already
        // encoded: a quoted string, an object or null. The image field is added only when an image
        // is given.
        val payload = "{\"data_type\":\"$dataType\",\"data\":$data" + (image?.let { ",\"image\":\"$it\"" } ?: "") + "}"
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "notification")
            .addData("title", "New episode").addData("body", "Listen now").addData("payload", payload).build())
        // Reads the notification with id 0. Because a later notification with the same id replaces
        // the earlier one, tap sees the newest push.
        return shadowOf(host.app.getSystemService(NotificationManager::class.java)).getNotification(0)
    }

    /**
     * savedIntent is the intent the PendingIntent was created with.
     */
    private fun tap(n: Notification) = target(shadowOf(n.contentIntent).savedIntent)

    @Test
    fun aPushMessageBecomesANotificationThatOpensThePlayer() {
        // Given an image, the notification must carry a big picture as well as the title and text.
        val n = push("play", "{\"media_id\":\"3\",\"album_id\":1}", host.files + "img/al-1.png")
        assertEquals("New episode", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Listen now", n.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE))
        val player = shadowOf(n.contentIntent).savedIntent
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("3", player.getStringExtra("MEDIA_ID_EXTRA"))
        // The numeric album_id in the payload arrives as a long extra.
        assertEquals(1L, player.getLongExtra("ALBUM_ID_EXTRA", 0))
    }

    @Test
    fun eachPushDataTypeOpensItsTarget() {
        // album, url and channel each lead to their own screen or link.
        assertEquals(target(AlbumActivity.newIntent(host.app, 1L)), tap(push("album", "\"1\"")))
        assertEquals(target(Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("https://news.example/a"))), tap(push("url", "\"https://news.example/a\"")))
        assertEquals(target(ChannelActivity.createIntent(host.app, "tech-talk")), tap(push("channel", "\"tech-talk\"")))
        val home = target(Intent(host.app, HomeActivity::class.java))
        // A home push, and an album push whose id is not a number, both fall back to HomeActivity.
        assertEquals(home, tap(push("home", "null")))
        assertEquals(home, tap(push("album", "\"abc\"")))
    }

    @Test
    fun adFreeUsersGetNoHouseAdRows() {
        logIn()
        // Opening the profile sets the VIP flag from the account, and home is opened only after
        // the flag is set.
        Robolectric.buildActivity(ProfileActivity::class.java).setup()
        host.await { host.app.kodein.direct.instance<PreferencesRepository>().isVip() }
        val rows = Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<LinearLayout>(R.id.ll_home)
        host.await { rows.childCount >= 5 }
        // No row on home may hold an iv_ads view or be an AdView.
        assertTrue((0 until rows.childCount).none { rows.getChildAt(it).findViewById<View>(R.id.iv_ads) != null || rows.getChildAt(it) is AdView })
    }
}
