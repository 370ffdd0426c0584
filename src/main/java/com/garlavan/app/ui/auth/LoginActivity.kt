/*
 * Login screen that connects its views to the accountViewModel and mirrors its loading state.
 * initViews runs observeLoading before initListeners, so the username field is prefilled from the
 * MOBILE extra and the progress observer is attached before any click can start a request. Google
 * sign-in is a round trip: a click asks the view model for a sign-in intent and starts it with
 * request code 100, and onActivityResult hands the parsed result back to the view model.
 */
package com.garlavan.app.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import com.google.android.gms.auth.api.Auth
import com.google.android.material.textfield.TextInputLayout
import com.garlavan.app.R
import com.garlavan.app.R.id as ViewIds
import com.garlavan.app.base.BaseActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity(R.layout.activity_login) {

    private fun initListeners() {
        // Back Button
        findViewById<AppCompatImageView>(ViewIds.iv_back).setOnClickListener { finish() }
        // Register
        findViewById<AppCompatTextView>(ViewIds.tv_singUp).setOnClickListener(RegisterNavigationListener)
        // Login
        findViewById<AppCompatButton>(ViewIds.bt_login).setOnClickListener { accountViewModel.login(findViewById(ViewIds.et_username), findViewById(ViewIds.et_password)) }
        // Forget Password
        findViewById<AppCompatTextView>(ViewIds.tv_forgetPassword).setOnClickListener(ForgetPasswordClickListener)

        findViewById<LinearLayout>(ViewIds.ll_loginByGoogle).setOnClickListener {
            // googleSignInIntent is called inside a coroutine and is given a callback that
            // launches the intent from this activity.
            GlobalScope.launch {
                // The intent from googleSignInIntent must be started with code 100, or
                // onActivityResult will ignore its result.
                accountViewModel.googleSignInIntent { this@LoginActivity.startActivityForResult(it, 100) }
            }
        }

    }

    private fun observeLoading() {
        // start stores MOBILE with an empty-string default, so null appears here only when the
        // activity is opened some other way or start is given null.
        val mobile = intent.getStringExtra("MOBILE")
        findViewById<TextInputLayout>(ViewIds.et_username).editText?.setText(mobile)
        // The observer is bound to this activity's lifecycle, so the progress bar and button stop
        // getting updates once the activity is destroyed.
        accountViewModel.loadingLiveData.observe(this, Observer {
            if (it) {
                // Show pb
                findViewById<ContentLoadingProgressBar>(ViewIds.pb).show()
            } else {
                // Hide pb
                findViewById<ContentLoadingProgressBar>(ViewIds.pb).hide()
            }
            // disable the button while loading
            findViewById<AppCompatButton>(ViewIds.bt_login).isEnabled = !it
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        observeLoading()
        initListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled sign-in returns a code other than RESULT_OK, and other request codes belong
        // to other launches, so both are ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // task is null when no data intent came back, and onGoogleSignIn receives that null as
            // it is.
            val task = data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
            accountViewModel.onGoogleSignIn(task)
        }
    }


    companion object {
        /**
         * mobile defaults to an empty string and may be null; it is stored under MOBILE and read
         * back in observeLoading to fill the username field.
         */
        fun start(context: Context, mobile: String? = "") {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("MOBILE", mobile)
            context.startActivity(intent)
        }
    }
}
