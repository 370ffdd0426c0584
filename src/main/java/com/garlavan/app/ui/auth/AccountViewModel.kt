package com.garlavan.app.ui.auth

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.media.session.MediaSessionManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.utils.tasks.runTask
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.payment.PaymentActivity
import com.garlavan.dependency.data.model.TokenModel
import com.garlavan.media.MusicService
import com.tonyodev.fetch2.Fetch
import org.kodein.di.generic.instance

/**
 * The context is cast to AppCompatActivity, so passing any other Context throws
 * ClassCastException. This class also receives Google API connection failures.
 */
class AccountViewModel(context: Context) :
    BaseViewModel(context as AppCompatActivity), GoogleApiClient.OnConnectionFailedListener {

    /** The screen's Google client; the activity auto-manages only one with the same id. */
    private var googleApiClient: GoogleApiClient? = null

    /**
    Called with the Google sign in result.
     On success, calls [requestGoogleToken].
     */
    fun onGoogleSignIn(result: GoogleSignInResult?) {
        // A null result, or an unsuccessful one, is dropped without any message to the user.
        if (result != null && result.isSuccess) {
            requestGoogleToken(result)
        }
    }

    /**
     * Saves access and refresh tokens
     * @param token access, refresh tokens
     */
    fun handleLogin(token: TokenModel) {
        // Both tokens are stored before navigateToHome runs, so they are already in place when the
        // home flow starts.
        FirebaseAnalytics.getInstance(activity).logEvent("login", Bundle())
        prefsUtils.setAccessToken(token.accessToken)
        prefsUtils.setRefreshToken(token.refreshToken)
        navigateToHome()
    }

    /**
     * Creates a Google sign in intent, based on the the sign in account details
     * that are configured in the [GoogleSignInOptions],
     * and issues [onResult] callback to run with sign in result intent.
     *
     *  @param onResult Result callback
     */
    fun googleSignInIntent(onResult: (Intent) -> Unit) {
        // Configure Google sign in options and requests
        val gso = GoogleSignInOptions
            .Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
            ).apply {
                requestEmail()
                requestProfile()
                requestId()
                requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                requestScopes(
                    Scope("https://www.googleapis.com/auth/plus.me"),
                    Scope("openid"),
                    Scope("email"),
                    Scope("profile")
                )
            }.build()

        // The client is built on the first call only (a second one would throw) and auto-managed
        // by the activity, with this ViewModel as its connection-failure listener.
        val mGoogleApiClient = googleApiClient ?: GoogleApiClient.Builder(activity)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .enableAutoManage(activity, this)
            .build().also { googleApiClient = it }

        // The cached session is cleared only when the client is connected. The callback runs after
        // that first signOut completes and stops auto-management before signOut and disconnect.
        if (mGoogleApiClient.isConnected) {
            // Clear up the cached sign in session.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                .setResultCallback(object : ResultCallback<Status> {
                    override fun onResult(status: Status) {
                        mGoogleApiClient.stopAutoManage(activity)
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                        mGoogleApiClient.disconnect()
                    }
                })
        }
        // The intent is built immediately, without waiting for the clear-up callback above.
        val signInIntent =
            Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)

        // Forward sign-in intent to caller function
        onResult(signInIntent)
    }


    /**
     * Stores tokens like handleLogin, but builds a task stack from a home intent and a payment
     * intent instead of calling navigateToHome.
     */
    fun saveSessionAndStart(context: Context, token: TokenModel) {
        FirebaseAnalytics.getInstance(activity).logEvent("login", Bundle())
        prefsUtils.setAccessToken(token.accessToken)
        prefsUtils.setRefreshToken(token.refreshToken)
        ActivityUtils.finishAllActivities()
        val mainIntent = Intent(context, HomeActivity::class.java)
        val paymentIntent = Intent(context, PaymentActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntentWithParentStack(mainIntent)
            addNextIntent(paymentIntent)
        }
        stackBuilder.startActivities()
    }

    fun login(username: TextInputLayout, password: TextInputLayout) {
        // If editText is null, toString() on the null text gives the string "null", not an empty
        // string.
        val strUsername = username.editText?.text.toString()
        val strPassword = password.editText?.text.toString()
        username.setError(null)
        password.setError(null)
        // Accepts "09" followed by exactly nine digits, 11 characters in all. For example,
        // "09123456789" passes, while "9123456789" and "+989123456789" fail.
        val isPhone = RegexUtils.isMatch("^09\\d{9}$", strUsername)
        username.setError(null)
        // Errors are cleared first. Each check then sets its own error and returns at the first
        // failure, so no request is sent.
        if (!RegexUtils.isEmail(strUsername) && !isPhone) {
            username.setError(activity.getString(R.string.mobile_or_email_error))
            return
        }
        if (strPassword.isEmpty()) {
            password.setError(activity.getString(R.string.enter_your_password))
            return
        }
        // Every HTTP error goes to VerifyCodeRedirect. There, status 400 opens code verification
        // for this username.
        execute(
            api.login(
                HashMap<String, String>().apply {
                    put("username", strUsername)
                    put("password", strPassword)
                }),
            ::handleLogin,
            onHttpError = VerifyCodeRedirect(strUsername)
        )
    }

    /**
     * Each list maps to a JSON key. A list is null when the server omits that key.
     */
    data class ValidationErrors(
        @SerializedName("username") val username: List<String>?,
        @SerializedName("password") val password: List<String>?, @SerializedName("mobile_number")
        val mobileNumber: List<String>?
    ) {

        /**
         * Logs use the label RegisterExceptionModel, not the class name.
         */
        override fun toString(): String {
            return "RegisterExceptionModel(username=$username, password=$password, mobileNumber=$mobileNumber)"
        }
    }

    /**
     * Runs the same checks as login, and the request adds gateway "app". If onError is null,
     * parsed validation errors are dropped.
     */
    fun register(
        username: TextInputLayout, password: TextInputLayout,
        onSuccess: (JsonElement) -> Unit, onError: ((errors: ValidationErrors?) -> Unit)?
    ) {
        val strUsername = username.editText?.text.toString()
        val strPassword = password.editText?.text.toString()
        val isPhone = RegexUtils.isMatch("^09\\d{9}$", strUsername)
        username.setError(null)
        password.setError(null)
        if (!RegexUtils.isEmail(strUsername) && !isPhone) {
            username.setError(activity.getString(R.string.mobile_or_email_error))
            return
        }
        if (strPassword.isEmpty()) {
            password.setError(activity.getString(R.string.enter_your_password))
            return
        }
        execute(
            api.register(
                HashMap<String, String>().apply {
                    put("username", strUsername)
                    put("gateway", "app")
                    put("password", strPassword)
                }),
            successAction = RegisterSuccessForwarder(onSuccess),
            onHttpError = RegisterErrorHandler((onError))
        )
    }

    /**
     * Either an email or a phone number passes, though the value is always sent as mobile_number.
     * There is no password check.
     */
    fun sendOtp(
        mobile: TextInputLayout, onSuccess: (JsonElement) -> Unit,
        onError: (ValidationErrors?) -> Unit
    ) {
        val strMobile = mobile.editText?.text.toString()
        val isPhone = RegexUtils.isMatch("^09\\d{9}$", strMobile)
        mobile.setError(null)
        if (!RegexUtils.isEmail(strMobile) && !isPhone) {
            mobile.setError(activity.getString(R.string.mobile_or_email_error))
            return
        }
        execute(
            api.registerVas(
                HashMap<String, String>().apply {
                    put("mobile_number", strMobile)
                    put("gateway", "app")
                }),
            successAction = OtpSuccessForwarder(onSuccess),
            onHttpError = OtpErrorHandler((onError))
        )
    }

    /**
     * Runs inside runTask. Playback is paused only while buffering or playing. After that,
     * fetch.deleteAll() runs and prefs are cleared before RegisterActivity is shown.
     */
    fun logout() {
        runTask {
            val connection = MediaSessionManager.getInstance(
                activity,
                ComponentName(activity, MusicService::class.java)
            )
            val playbackState = connection.playbackState.value
            if (playbackState != null &&
                (playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING)
            ) {
                connection.transportControls?.pause()
            }
            // Resolved by Kodein on first use, which is the next line.
            val fetch: Fetch by instance()
            fetch.deleteAll()
            prefsUtils.logout()
            // An existing RegisterActivity is reused by finishing the others. Otherwise all are
            // finished and it starts.
            if (ActivityUtils.isActivityExistsInStack(RegisterActivity::class.java))
                ActivityUtils.finishOtherActivities(RegisterActivity::class.java)
            else {
                ActivityUtils.finishAllActivities()
                ActivityUtils.startActivity(RegisterActivity::class.java)
            }
        }
    }

    fun changeLanguage(language: String) {
        prefsUtils.setLanguage(language)
    }

    fun getLanguage(): String? = prefsUtils.language

    /** True on the first run only: the intro shows once. */
    fun shouldShowIntro(): Boolean = !prefsUtils.markIntroSeen()

    fun navigateToHome() {
        // Reuses an existing HomeActivity; otherwise all are finished and it starts.
        if (ActivityUtils.isActivityExistsInStack(HomeActivity::class.java))
            ActivityUtils.finishOtherActivities(HomeActivity::class.java)
        else {
            ActivityUtils.finishAllActivities()
            ActivityUtils.startActivity(HomeActivity::class.java)
        }
    }

    /**
     * The code is sent without local checks, so an empty code still reaches the server. On
     * success, both "plusUser" and then "login" are logged.
     */
    fun verifyOtp(mobile: String, transactionId: String, code: TextInputLayout) {
        code.setError(null)
        execute(api.verifyVas(HashMap<String, String>().apply {
            put("mobile_number", mobile)
            put("transaction_id", transactionId)
            put("code", code.editText?.text.toString())
        }),
            successAction = {
                FirebaseAnalytics.getInstance(activity).logEvent("plusUser", Bundle())
                handleLogin(it)
            },
            onHttpError = OtpVerifyErrorHandler(code))
    }

    /**
     * Connection failures are ignored.
     */
    override fun onConnectionFailed(result: ConnectionResult) {}

    private fun requestGoogleToken(result: GoogleSignInResult) {
        // Signed in successfully, get idToken that we can send to our server.
        val account = result.signInAccount
        // If the account is null, the request is still sent with "token" set to null.
        val idToken = account?.idToken
        val body = HashMap<String, String?>().apply {
            put("token", idToken)
        }
        // Send the token to the server
        execute(
            api.loginWithSocial("google", body),
            ::handleLogin,
            onHttpError = HttpErrorHandler
        )
    }

    fun getAccessToken(): String {
        return prefsUtils.accessToken
    }

    /**
     * Always returns an AccountViewModel, whatever modelClass is. The unchecked cast only fails
     * later, when the result is used as another type.
     */
    @Suppress("UNCHECKED_CAST")
    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return AccountViewModel(context) as T
        }
    }
}
