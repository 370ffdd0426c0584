/*
 * Opens the user's own screens under Robolectric, presses their views and checks what each one
 * starts, shows or saves: intro, language, profile, profile editing, avatar cropping and payment.
 * Tests that need an account call logIn() before building any screen. logIn() creates the account
 * through ApiService and host.backend and stores its tokens in PreferencesRepository. started()
 * waits for the next intent the app starts, opens() turns a click into the started screen's class
 * name, and toast() gathers a toast's text from its views. browser() is registered before a link
 * is pressed, so the link then arrives as a VIEW intent with its address as data.
 */
package com.garlavan.app.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Binder
import android.os.IInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.support.customtabs.ICustomTabsService
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiService
import app.api.PreferencesRepository
import com.akexorcist.localizationactivity.core.LanguageSetting
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.ui.auth.LoginActivity
import com.garlavan.app.ui.auth.RegisterActivity
import com.garlavan.app.ui.auth.changePassword.ChangePasswordActivity
import com.garlavan.app.ui.channel.PodcasterListActivity
import com.garlavan.app.ui.download.DownloadActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.intro.IntroActivity
import com.garlavan.app.ui.intro.pages.IntroThreeFragment
import com.garlavan.app.ui.language.LanguageActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.app.ui.playList.PlayListActivity
import com.garlavan.app.ui.profile.ProfileActivity
import com.garlavan.app.ui.profile.ProfileUpdateActivity
import com.garlavan.app.ui.splash.SplashScreenActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The user's own screens: intro, language, profile, edit profile, avatar and payment. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    private val host = Host()
    private val api = host.app.kodein.direct.instance<ApiService>()
    private val prefs = host.app.kodein.direct.instance<PreferencesRepository>()

    @After
    fun stop() = host.stop()

    /**
     * The host account is logged in as it stands. Any other username is first registered, then
     * verified with the last code the backend issued for it.
     */
    private fun logIn(username: String = "new@example.com", password: String = "secret12") {
        if (username != "host@example.com") {
            api.register(mapOf("username" to username, "password" to password)).blockingGet()
            api.verifyUser(mapOf("username" to username, "code" to host.backend.lastCode(username))).blockingGet()
        }
        val tokens = api.login(mapOf("username" to username, "password" to password)).blockingGet()
        // Both tokens are stored, so screens can call the API as this user and refresh the
        // session.
        prefs.setAccessToken(tokens.accessToken)
        prefs.setRefreshToken(tokens.refreshToken)
    }

    /**
     * setup() takes the activity to resumed; a null intent leaves the activity's default intent in
     * place.
     */
    private inline fun <reified A : Activity> open(intent: Intent? = null) = Robolectric.buildActivity(A::class.java, intent).setup().get()

    private fun started(): Intent {
        var intent: Intent? = null
        // Each started intent is consumed as it is read, so a later call sees only what comes
        // after it.
        host.await { shadowOf(host.app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun opens(view: View) = view.performClick().let { started().component!!.className }

    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { all(it) }
    /**
     * Walks the view tree depth first, joining the text of every TextView; views that are neither
     * TextViews nor groups add nothing.
     */
    private fun all(v: View): String = if (v is TextView) v.text.toString() else if (v is ViewGroup) (0 until v.childCount).joinToString("") { all(v.getChildAt(it)) } else ""

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Runs the main looper for the given time, so input checks delayed by that much get to run.
     */
    private fun pause(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** A browser's custom-tab service, so that links the app opens arrive as VIEW intents. */
    private fun browser() = shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
        Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome"),
        ComponentName("com.android.chrome", "Tabs"), object : Binder() {
            // asInterface on this binder returns this default service object, so the app's calls
            // to the service are answered without a transaction.
            override fun queryLocalInterface(d: String): IInterface = ICustomTabsService.Default()
        })

    @Test
    fun introHasThreePagesAndItsButtonsLeadOn() {
        // Pressing back on the first page finishes the intro and opens Home without showing any
        // toast.
        val only = open<IntroActivity>()
        only.onBackPressed()
        assertTrue(only.isFinishing)
        assertEquals(HomeActivity::class.java.name, started().component!!.className)
        assertEquals(null, toast())
        val intro = open<IntroActivity>()
        val pager = intro.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_intro)
        assertEquals(3, pager.adapter!!.count)
        // The first page's button opens registration and finishes the intro.
        assertEquals(RegisterActivity::class.java.name, opens(intro.findViewById(R.id.bt_introOneAction)))
        assertTrue(intro.isFinishing)
        assertEquals(LoginActivity::class.java.name, opens(open<IntroActivity>().findViewById(R.id.tv_login)))
        val last = open<IntroActivity>()
        // Moves the pager to its third and last page, index 2.
        last.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_intro).currentItem = 2
        host.await { true }
        // The page indicator must now show the third page's image.
        assertEquals(R.drawable.img_intro_three_pg, shadowOf(last.findViewById<ImageView>(R.id.iv_pg).drawable).createdFromResId)
        val page = last.supportFragmentManager.fragments.first { it is IntroThreeFragment }.requireView()
        // The last page has no login link, and its button leads to Home.
        assertEquals(null, page.findViewById<View>(R.id.tv_login))
        assertEquals(HomeActivity::class.java.name, opens(page.findViewById(R.id.bt_introThreeAction)))
        assertTrue(last.isFinishing)
    }

    @Test
    fun languageIsAppliedKeptAndGoesOnToTheSplash() {
        // IS_FIRST false marks the screen as opened from the profile; in that case picking a
        // language does not move on by itself.
        val fromProfile = Intent(host.app, LanguageActivity::class.java).putExtra("IS_FIRST", false)
        val screen = open<LanguageActivity>(fromProfile)
        screen.click(R.id.ll_en)
        // A tap on a language saves it both in prefs and in the localization library's setting.
        assertEquals("en", prefs.language)
        assertEquals("en", LanguageSetting.getLanguage(host.app).language)
        screen.click(R.id.bt_submit)
        assertEquals(SplashScreenActivity::class.java.name, started().component!!.className)
        // Opened without the extra, the screen goes straight on to the splash screen.
        open<LanguageActivity>()
        assertEquals(SplashScreenActivity::class.java.name, started().component!!.className)
        open<LanguageActivity>(fromProfile).click(R.id.ll_fa)
        assertEquals("fa", prefs.language)
        val fa = open<LoginActivity>().findViewById<TextView>(R.id.bt_login)
        // After choosing fa, a new login screen lays out right to left and shows the Persian
        // label.
        assertEquals(View.LAYOUT_DIRECTION_RTL to "ورود", fa.layoutDirection to fa.text.toString())
        open<LanguageActivity>(fromProfile).click(R.id.ll_en)
        val en = open<LoginActivity>().findViewById<TextView>(R.id.bt_login)
        // Switching back to en restores the left-to-right layout and the English label.
        assertEquals(View.LAYOUT_DIRECTION_LTR to "Log in", en.layoutDirection to en.text.toString())
    }

    @Test
    fun profileShowsTheUserAndEachEntryOpensItsScreen() {
        logIn()
        // Following one channel through the API must appear as a following count of 1.
        api.follow("tech-talk").blockingGet()
        val p = open<ProfileActivity>()
        host.await { p.text(R.id.tv_following) == "1" }
        assertEquals(p.getString(R.string.garlavan_user), p.text(R.id.tv_userType))
        // No text anywhere on the screen may contain "null", so no empty field is shown raw.
        assertFalse(host.texts(p.window.decorView).any { "null" in it })
        // The plus card is visible while the user is not premium.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.cv_plus).visibility)
        // Each profile entry mapped to the screen it must open; the avatar opens profile editing,
        // like the user-information row.
        val entries = mapOf(R.id.ll_userInformation to ProfileUpdateActivity::class, R.id.iv_avatar to ProfileUpdateActivity::class,
            R.id.ll_changePassword to ChangePasswordActivity::class, R.id.ll_language to LanguageActivity::class,
            R.id.ll_downloads to DownloadActivity::class, R.id.ll_playList to PlayListActivity::class,
            R.id.cv_following to PodcasterListActivity::class, R.id.cv_plus to PaymentActivity::class)
        for ((id, screen) in entries) assertEquals(screen.java.name, opens(p.findViewById(id)))
        p.click(R.id.ll_invite)
        // Invite starts a chooser whose wrapped intent carries text containing the app's package
        // name.
        assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("com.garlavan.app"))
        // The browser is registered before About us is pressed, so the page arrives as a VIEW
        // intent.
        browser()
        p.click(R.id.ll_aboutUs)
        assertEquals("https://app.example/page/about_us", started().dataString)
        p.click(R.id.iv_logout)
        host.await { !prefs.isLoggedIn() }
    }

    @Test
    fun aRotatedProfileSharesAndInjectsThroughTheNewScreen() {
        logIn()
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val old = screen.get()
        // recreate() returns a new instance, as after a rotation.
        val p = screen.recreate().get()
        assertNotSame(old, p)
        // The activity-scoped container and the view model must point to the new screen, not the
        // old one.
        assertSame(p, p.kodein.direct.instance<Activity>())
        assertSame(p, p.getProfileViewModel().activity)
        p.click(R.id.ll_invite)
        // Invite pressed after the rotation still starts a chooser from the new screen.
        assertEquals(Intent.ACTION_CHOOSER, started().action)
    }

    @Test
    fun premiumComesOnlyFromTheServersUserAndHidesThePlusCard() {
        logIn()
        val p = open<ProfileActivity>()
        host.await { p.text(R.id.tv_userType) == p.getString(R.string.garlavan_user) }
        // Premium is granted only on the server; nothing is set in prefs, so the new profile must
        // read it from the user the server returns.
        host.backend.makePremium("new@example.com")
        val q = open<ProfileActivity>()
        host.await { q.text(R.id.tv_userType) == q.getString(R.string.garlavan_plus_user) }
        // INVISIBLE hides the plus card but keeps its space in the layout.
        assertEquals(View.INVISIBLE, q.findViewById<View>(R.id.cv_plus).visibility)
    }

    @Test
    fun editProfileChecksTheNameSavesAndShowsFieldErrors() {
        // Registers an account under this mobile number, so the number is already taken when it is
        // entered below.
        api.register(mapOf("username" to "09121234567", "password" to "secret12")).blockingGet()
        logIn()
        val e = open<ProfileUpdateActivity>()
        // Waits until the form has loaded the current username.
        host.await { e.text(R.id.et_username) == "new@example.com" }
        e.type(R.id.et_username, "host@example.com")
        // The username check runs after a delay, so the looper is run for 600 ms before the icon
        // is checked.
        pause(600)
        host.await { shadowOf(e.findViewById<ImageView>(R.id.iv_username).drawable).createdFromResId == R.drawable.ic_error_circle }
        e.click(R.id.bt_update)
        // A username the local check marks as taken is rejected by a toast before anything is
        // sent.
        assertEquals(e.getString(R.string.user_not_valid), toast())
        e.type(R.id.et_username, "ab")
        pause(600)
        // "ab" passes the local check, but the server still rejects it for its length, as the
        // error below shows.
        host.await { shadowOf(e.findViewById<ImageView>(R.id.iv_username).drawable).createdFromResId == R.drawable.ic_check_circle }
        e.type(R.id.et_mobile, "09121234567")
        e.click(R.id.bt_update)
        // The server's errors are shown under their own fields.
        host.await { e.findViewById<View>(R.id.tv_mobileError).visibility == View.VISIBLE }
        assertEquals("This mobile number is already in use.", e.text(R.id.tv_mobileError))
        assertEquals("Use 3 to 64 letters, digits or . _ @ + -", e.text(R.id.tv_userNameError))
        e.type(R.id.et_username, "newname")
        e.type(R.id.et_mobile, "09127654321")
        e.type(R.id.et_fullname, "New Name")
        // Gender item 1 is saved as "woman".
        e.findViewById<Spinner>(R.id.sp_gender).setSelection(1)
        e.click(R.id.bt_update)
        host.await { e.isFinishing }
        val user = api.getUser().blockingGet()
        assertEquals(listOf("newname", "09127654321", "New Name", "woman"), listOf(user.username, user.mobileNumber, user.fullname, user.gender))
    }

    @Test
    fun aMobileMustBe09AndNineDigits() {
        logIn()
        val e = open<ProfileUpdateActivity>()
        host.await { e.text(R.id.et_username) == "new@example.com" }
        // One number lacks the leading 0, one starts with 08, and one has only 10 digits.
        for (wrong in listOf("9123456789", "08123456789", "0912345678")) {
            // The toast is reset on each pass, so an earlier toast cannot satisfy the check.
            ShadowToast.reset()
            e.type(R.id.et_mobile, wrong)
            e.click(R.id.bt_update)
            assertEquals(e.getString(R.string.mobile_ex), toast())
        }
        host.await { true }
        // None of the wrong numbers reached the server, and the screen stays open.
        assertEquals(null, api.getUser().blockingGet().mobileNumber)
        assertFalse(e.isFinishing)
        // An empty mobile is allowed: the name is saved and the mobile stays null.
        e.type(R.id.et_mobile, "")
        e.type(R.id.et_fullname, "Only Name")
        e.click(R.id.bt_update)
        host.await { e.isFinishing }
        assertEquals("Only Name" to null, api.getUser().blockingGet().let { it.fullname to it.mobileNumber })
    }

    @Test
    fun anAvatarIsCroppedSquareCompressedAndUploaded() {
        logIn()
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picked = File(host.app.cacheDir, "picked.png")
        // A 1200 × 800 PNG is written to the cache, so the cropper is given an image that is not
        // square.
        picked.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val e = open<ProfileUpdateActivity>()
        e.click(R.id.iv_avatar)
        // The avatar press starts the cropper for a result; the cropper then starts a content
        // picker for a result of its own.
        val toCrop = shadowOf(e).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, toCrop.intent).setup().get()
        val pick = shadowOf(crop).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picked file is delivered to the cropper, which must write a square image.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropped = BitmapFactory.decodeFile(shadowOf(crop).resultIntent.getParcelableExtra<Uri>("CROP_IMAGE_EXTRA_RESULT")!!.path)
        assertEquals(cropped.width, cropped.height)
        // The cropper's result is handed back to the profile screen, which uploads it.
        shadowOf(e).receiveResult(toCrop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        var avatar: String? = null
        host.await { api.getUser().blockingGet().avatar?.also { avatar = it } != null }
        val uploaded = URL(avatar).openStream().use { BitmapFactory.decodeStream(it) }
        // Whatever the source size, the uploaded avatar is 1000 × 1000.
        assertEquals(listOf(1000, 1000), listOf(uploaded.width, uploaded.height))
    }

    @Test
    fun paymentSelectsAPackageTakesAGiftCodeAndOpensTheGateway() {
        logIn()
        val p = open<PaymentActivity>()
        val list = p.findViewById<RecyclerView>(R.id.rv_paymentPackage)
        fun row(i: Int): View {
            // The list is measured at an exact width of 1080 and laid out by hand, so that view
            // holders exist for its rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        host.await { list.adapter!!.itemCount == 3 }
        row(1).performClick()
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.ll_pay).visibility)
        // Package 1 costs 129 000 before any gift code.
        assertEquals(p.getString(R.string.package_price, 129000L), p.text(R.id.tv_cost))
        p.type(R.id.et_gift, "NOPE")
        p.click(R.id.bt_gift)
        host.await { toast() == "This gift code is not valid." }
        // The backend is given a gift code worth 50%.
        host.backend.addGiftCode("HALF", 50)
        p.type(R.id.et_gift, "HALF")
        p.click(R.id.bt_gift)
        host.await { toast() == "Gift code accepted: 50% off." }
        // An accepted code keeps the same 3 packages.
        assertEquals(3, list.adapter!!.itemCount)
        row(0).performClick()
        // After the code, package 0 shows 24 500.
        assertEquals(p.getString(R.string.package_price, 24500L), p.text(R.id.tv_cost))
        browser()
        p.click(R.id.bt_pay)
        // Pay opens the gateway address ending in a numeric id.
        assertTrue(started().dataString!!.matches(Regex("https://payments.example/service/api/payment/zarinpal/pay/\\d+")))
        // Opening the gateway does not by itself make the user premium.
        assertFalse(api.getUser().blockingGet().isPremium)
    }
}
