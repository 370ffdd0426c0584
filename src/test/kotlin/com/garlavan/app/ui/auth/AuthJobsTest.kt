/*
 * Drives the sign-up, login, verification, password and logout screens by typing into their
 * TextInputLayouts and pressing buttons. It then checks toasts, field errors, started activities
 * and the tokens in PreferencesRepository. Codes the backend sends are read back through
 * host.backend.lastCode, and Robolectric's main looper clock is advanced to reach resend timers.
 * started() drains every intent started so far, so awaitStarted() returns all screens that one
 * action opened and leaves none for the next check. Accounts come from account(), through
 * ApiService, or, for the host account, from logIn(), through the login screen.
 */
package com.garlavan.app.ui.auth

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ApiService
import app.api.PreferencesRepository
import app.media.session.MediaSessionManager
import com.garlavan.app.Host
import com.garlavan.app.R
import com.garlavan.app.ui.auth.changePassword.ChangePasswordActivity
import com.garlavan.app.ui.auth.forgetPassword.ForgetPasswordActivity
import com.garlavan.app.ui.auth.registerVas.RegisterVasActivity
import com.garlavan.app.ui.auth.verifyCode.VerifyCodeActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.app.ui.profile.ProfileActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.textfield.TextInputLayout
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Request
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The account screens, typed into and pressed, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    private val host = Host()
    private val app = host.app
    private val backend = host.backend
    private val prefs = app.kodein.direct.instance<PreferencesRepository>()

    @After
    fun stop() = host.stop()

    private inline fun <reified A : Activity> open(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /**
     * Sets the text of the layout's inner EditText; the !! requires the layout to hold one.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextInputLayout>(id).editText!!.setText(text)
    private fun Activity.press(id: Int) = findViewById<View>(id).performClick()
    /**
     * Null while the layout shows no error.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The text of the latest toast; ToastUtils shows it in a view of its own. */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { text(it) }
    private fun text(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString("") { text(v.getChildAt(it)) }
        else -> ""
    }

    /** The activities started since the last call. */
    private fun started(): List<String> = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    /**
     * Keeps waiting until at least one started activity has been collected, then returns all the
     * names gathered by that call.
     */
    private fun awaitStarted(): List<String> {
        var names = emptyList<String>()
        host.await { started().also { names = it }.isNotEmpty() }
        return names
    }

    /** An account made through the API; verified unless asked otherwise. */
    private fun account(username: String, verified: Boolean = true) {
        val api = app.kodein.direct.instance<ApiService>()
        api.register(mapOf("username" to username, "password" to "secret12")).blockingGet()
        // The code is read from the backend after registration, so it is the one just issued for
        // this username.
        if (verified) api.verifyUser(mapOf("username" to username, "code" to backend.lastCode(username))).blockingGet()
    }

    private fun logIn() {
        val login = open<LoginActivity>()
        login.type(R.id.et_username, "host@example.com"); login.type(R.id.et_password, "secret12"); login.press(R.id.bt_login)
        host.await { prefs.isLoggedIn() }
        // Drains the screen that the login opened, so a test's later checks see only its own
        // navigation.
        awaitStarted()
    }

    @Test
    fun registerOpensTheCodeScreenWhoseCodeLogsInAndOpensHome() {
        val register = open<RegisterActivity>()
        register.type(R.id.et_username, "new@example.com"); register.type(R.id.et_password, "secret12")
        // The terms box must be ticked, or registration stops at a toast.
        register.findViewById<CheckBox>(R.id.cb_roll).isChecked = true
        register.press(R.id.bt_register)
        val code = host.next() as VerifyCodeActivity
        // A wrong code shows an error toast and leaves the user logged out.
        code.type(R.id.et_code, "x"); code.press(R.id.bt_login)
        host.await { toast() == app.getString(R.string.code_is_incorrect) }
        assertFalse(prefs.isLoggedIn())
        code.type(R.id.et_code, backend.lastCode("new@example.com")); code.press(R.id.bt_login)
        // The right code opens both Home and Payment; the order is not fixed, so the names are
        // compared as a set.
        assertEquals(setOf(HomeActivity::class.java.name, PaymentActivity::class.java.name), awaitStarted().toSet())
        assertTrue(prefs.isLoggedIn() && code.isFinishing)
    }

    @Test
    fun registerNeedsTheTermsLinksTheRulesAndShowsServerFieldErrors() {
        val register = open<RegisterActivity>()
        register.type(R.id.et_username, "host@example.com"); register.type(R.id.et_password, "12")
        register.press(R.id.bt_register)
        // Without the terms box ticked, the toast appears at once and nothing is sent.
        assertEquals(app.getString(R.string.accept_term), toast())
        register.findViewById<CheckBox>(R.id.cb_roll).isChecked = true
        register.press(R.id.bt_register)
        // With the box ticked, the server rejects both the taken username and the 2-character
        // password, each on its own field.
        host.await { register.error(R.id.et_password) != null }
        assertEquals("The password must have at least 6 characters.", register.error(R.id.et_password))
        assertEquals("This username is already taken.", register.error(R.id.et_username))
        assertTrue(started().isEmpty())
        // The rules page opens in a custom tab once the browser's tab service connects: a stand-in answers it.
        val tabs = object : Binder() {
            // Every call to the tab service succeeds with a reply of 1 after the no-exception
            // marker, which reads as a true result.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also { reply?.writeNoException(); reply?.writeInt(1) }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent("android.support.customtabs.action.CustomTabsService")
            .setPackage("com.android.chrome"), ComponentName("com.android.chrome", "Tabs"), tabs)
        // On this screen tv_forgetPassword opens the rules page.
        register.press(R.id.tv_forgetPassword)
        host.await { shadowOf(app).nextStartedActivity?.dataString == "https://audiobooks.example/page/rules" }
    }

    @Test
    fun loginWithAnEmailOrAMobileOpensHomeAndWrongCredentialsSaySo() {
        // The account's username is a mobile number, so this test logs in by mobile, and logIn()
        // later logs in by the host email.
        account("09121234567")
        val login = open<LoginActivity>()
        login.type(R.id.et_username, "09121234567"); login.type(R.id.et_password, "wrong12"); login.press(R.id.bt_login)
        // The test expects this exact Persian message for a wrong password.
        host.await { toast() == "نام کاربری یا رمز عبور اشتباه است." }
        assertFalse(prefs.isLoggedIn())
        login.type(R.id.et_password, "secret12"); login.press(R.id.bt_login)
        // Only Home opens after a correct login.
        assertEquals(listOf(HomeActivity::class.java.name), awaitStarted())
        assertTrue(prefs.isLoggedIn())
        prefs.logout()
        logIn()
    }

    @Test
    fun anUnverifiedLoginOpensTheCodeScreenThatSendsAndResendsTheCode() {
        account("09121234567", verified = false)
        val first = backend.lastCode("09121234567")
        // The MOBILE extra fills in the username, so only the password is typed.
        val login = open<LoginActivity>(Intent().putExtra("MOBILE", "09121234567"))
        login.type(R.id.et_password, "secret12"); login.press(R.id.bt_login)
        var intent: Intent? = null
        host.await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        // The code screen is built from the captured intent, so it receives the same extras.
        val screen = Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup()
        // Opening the screen sends a new code, and the button is enabled only after that.
        host.await { backend.lastCode("09121234567") != first && screen.get().findViewById<View>(R.id.bt_login).isEnabled }
        // The screen recreated (e.g. rotated) sends no new code.
        val sent = backend.lastCode("09121234567")
        val code = screen.recreate().get()
        host.await { code.findViewById<View>(R.id.bt_login).isEnabled }
        assertEquals(sent, backend.lastCode("09121234567"))
        assertFalse(code.shown(R.id.tv_verify))
        // Advancing the clock 120 s brings up the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertTrue(code.shown(R.id.tv_verify))
        val second = backend.lastCode("09121234567")
        code.press(R.id.tv_verify)
        // Resend must issue a code that differs from the last one.
        host.await { backend.lastCode("09121234567") != second }
        code.type(R.id.et_code, backend.lastCode("09121234567")); code.press(R.id.bt_login)
        host.await { prefs.isLoggedIn() }
    }

    @Test
    fun forgottenPasswordIsResetWithTheCode() {
        open<LoginActivity>().press(R.id.tv_forgetPassword)
        val forget = host.next() as ForgetPasswordActivity
        forget.type(R.id.et_username, "host@example.com"); forget.press(R.id.bt_login)
        // The code field appears once the reset code has been requested.
        host.await { forget.shown(R.id.et_code) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        val first = backend.lastCode("host@example.com")
        assertTrue(forget.shown(R.id.tv_resend))
        forget.press(R.id.tv_resend)
        // Pressing resend hides the link at once, before the new code arrives.
        assertFalse(forget.shown(R.id.tv_resend))
        host.await { backend.lastCode("host@example.com") != first }
        forget.type(R.id.et_code, backend.lastCode("host@example.com")); forget.type(R.id.et_password, "12345")
        forget.press(R.id.bt_login)
        // A 5-character new password fails the length check locally.
        assertEquals(app.getString(R.string.pass_min_lenght), forget.error(R.id.et_password))
        forget.type(R.id.et_password, "newpass1"); forget.press(R.id.bt_login)
        assertEquals(listOf(HomeActivity::class.java.name), awaitStarted())
        assertTrue(prefs.isLoggedIn())
        prefs.logout()
        val login = open<LoginActivity>()
        // The new password now works on the login screen.
        login.type(R.id.et_username, "host@example.com"); login.type(R.id.et_password, "newpass1"); login.press(R.id.bt_login)
        host.await { prefs.isLoggedIn() }
    }

    @Test
    fun changePasswordFromProfileChecksLengthMatchAndTheOldOne() {
        logIn()
        open<ProfileActivity>().press(R.id.ll_changePassword)
        val change = host.next() as ChangePasswordActivity
        // Checks run in order: the new password's length first, then whether it matches the
        // confirmation, and only then the server's check of the old password.
        change.type(R.id.et_oldPassword, "bad"); change.type(R.id.et_newPassword, "abc"); change.type(R.id.et_confirmPassword, "abc")
        change.press(R.id.bt_submit)
        assertEquals(app.getString(R.string.pass_min_lenght), change.error(R.id.et_newPassword))
        change.type(R.id.et_newPassword, "abcdef"); change.press(R.id.bt_submit)
        assertEquals(app.getString(R.string.your_passwords_didnt_match), change.error(R.id.et_confirmPassword))
        change.type(R.id.et_confirmPassword, "abcdef"); change.press(R.id.bt_submit)
        host.await { toast() == "The current password is incorrect." }
        val old = prefs.accessToken
        change.type(R.id.et_oldPassword, "secret12"); change.press(R.id.bt_submit)
        host.await { change.isFinishing }
        // A password change issues a new access token and keeps the user logged in.
        assertNotEquals(old, prefs.accessToken)
        assertTrue(prefs.isLoggedIn())
    }

    @Test
    fun operatorSignUpSendsTheCodeResendsItAndLogsIn() {
        val vas = open<RegisterVasActivity>()
        // An operator mobile number gets a code field.
        vas.type(R.id.et_mobile, "09351112233"); vas.press(R.id.bt_login)
        host.await { vas.shown(R.id.et_code) }
        val first = backend.lastCode("09351112233")
        assertFalse(vas.shown(R.id.tv_verify))
        // The resend link stays hidden until 5 minutes of clock have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(vas.shown(R.id.tv_verify))
        vas.press(R.id.tv_verify)
        // Resend issues a new code and hides the link again.
        host.await { backend.lastCode("09351112233") != first && !vas.shown(R.id.tv_verify) }
        vas.type(R.id.et_code, backend.lastCode("09351112233")); vas.press(R.id.bt_login)
        assertEquals(listOf(HomeActivity::class.java.name), awaitStarted())
        assertTrue(prefs.isLoggedIn())
    }

    @Test
    fun operatorSignUpOfANumberWithAnAccountOffersLogin() {
        account("09121234567")
        val vas = open<RegisterVasActivity>()
        vas.type(R.id.et_mobile, "09121234567"); vas.press(R.id.bt_login)
        // A number that already has an account gets a dialog instead of a code.
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = host.next() as LoginActivity
        // Accepting the dialog opens login with the number already filled in.
        assertEquals("09121234567", login.findViewById<TextInputLayout>(R.id.et_username).editText!!.text.toString())
    }

    @Test
    fun googleSignInOnLoginAndRegisterGivesTokens() {
        // The same flow is checked on the login screen and on the register screen.
        for (type in listOf(LoginActivity::class.java, RegisterActivity::class.java)) {
            val screen = Robolectric.buildActivity(type).setup().get()
            var request: Intent? = null
            // A cancelled sign-in is started again on the same screen.
            for (attempt in 1..2) {
                screen.press(R.id.ll_loginByGoogle)
                host.await { shadowOf(app).nextStartedActivity?.also { request = it } != null }
                // Only the first attempt is cancelled; the second press must start a new sign-in
                // request.
                if (attempt == 1) shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null)
            }
            // Builds a signed-in account carrying an id token directly, so no real sign-in runs.
            val account = GoogleSignInAccount.zaa("1", "id-token", "g@example.com", null, null, null, null, Long.MAX_VALUE / 2000, "g", emptySet())
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
            assertEquals(listOf(HomeActivity::class.java.name), awaitStarted())
            assertTrue(prefs.isLoggedIn())
            // Logs out, so the next screen in the loop starts signed out.
            prefs.logout()
        }
    }

    @Test
    fun logoutFromProfilePausesPlaybackClearsDownloadsAndTokensAndOpensRegister() {
        logIn()
        val player = MediaSessionManager.getInstance(app, host.component)
        // Subscribing needs a connected browser, so the test waits for the connection first.
        host.await { player.connected.value == true }
        player.subscribe(MediaSessionManager.PlayType.ALBUM, "1", object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) =
                player.getTransportControls()!!.playFromMediaId("1", null)
        })
        host.await { player.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING }
        val fetch = app.kodein.direct.instance<Fetch>()
        // Queues a download, so logout has something to clear.
        fetch.enqueue(Request("${host.files}1.mp3", app.cacheDir.path + "/1.mp3"), null, null)
        open<ProfileActivity>().press(R.id.iv_logout)
        // Logout opens registration only.
        assertEquals(listOf(RegisterActivity::class.java.name), awaitStarted())
        assertFalse(prefs.isLoggedIn())
        var downloads: List<Any>? = null
        // getDownloads answers through a callback, so the test waits for the list before checking
        // that it is empty.
        fetch.getDownloads { downloads = it }
        host.await { downloads != null }
        assertTrue(downloads!!.isEmpty())
        // Logout leaves playback paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.playbackState.value?.state)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndAFailedRefreshShowsTheError() {
        logIn()
        // Access tokens now last 1 s, and the 1.1 s wall-clock sleep lets the stored one expire.
        backend.setTokenTtlSeconds(1)
        Thread.sleep(1_100)
        val expired = prefs.accessToken
        val profile = open<ProfileActivity>()
        host.await { profile.findViewById<TextView>(R.id.tv_fullName).text.toString() == "Studio Host" }
        // The profile loaded with a new token, so the expired one was refreshed.
        assertNotEquals(expired, prefs.accessToken)
        // The refresh token is now expired as well, so no refresh can succeed.
        backend.setRefreshTokenTtlSeconds(1)
        Thread.sleep(1_100)
        val change = open<ChangePasswordActivity>()
        change.type(R.id.et_oldPassword, "secret12"); change.type(R.id.et_newPassword, "abcdef"); change.type(R.id.et_confirmPassword, "abcdef")
        change.press(R.id.bt_submit)
        host.await { toast() == "Unauthenticated." }
        // The failure shows the server's message, and the change screen stays open.
        assertFalse(change.isFinishing)
    }
}
