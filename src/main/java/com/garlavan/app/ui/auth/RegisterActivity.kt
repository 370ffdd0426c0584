/*
 * Registration screen that sends the username and password to the accountViewModel only after the
 * terms box is ticked, then moves on to code verification. On success it opens VerifyCodeActivity
 * with the entered username. On failure it shows the first message of each field's error list on
 * that field. As on the login screen, initViews attaches the loading observer before the
 * listeners, and Google sign-in goes through request code 100 and onActivityResult.
 */
package com.garlavan.app.ui.auth

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.auth.api.Auth
import com.google.android.material.textfield.TextInputLayout
import com.garlavan.app.R
import com.garlavan.app.R.id as ViewIds
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.auth.verifyCode.VerifyCodeActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegisterActivity : BaseActivity(R.layout.activity_register) {

    private fun initListeners() {

        // Login
        findViewById<AppCompatTextView>(ViewIds.tv_login).setOnClickListener { LoginActivity.start(this) }
        // Register
        findViewById<AppCompatButton>(ViewIds.bt_register).setOnClickListener {
            val checkBox: CheckBox = findViewById<CheckBox>(ViewIds.cb_roll)
            // Registration is sent only when the terms box is ticked. Otherwise
            // R.string.accept_term is toasted and no request is made.
            if (checkBox.isChecked) {
                // register receives the two field views, a success callback and an error callback.
                accountViewModel.register(findViewById(ViewIds.et_username), findViewById(ViewIds.et_password), {
                    // The username is read from the field again when success is reported, not
                    // taken at click time.
                    VerifyCodeActivity.start(findViewById<TextInputLayout>(ViewIds.et_username).editText?.text.toString(), false)
                }, {error->
                    error?.password?.let { findViewById<TextInputLayout>(ViewIds.et_password).setError(it.first()) }
                    // error may be null, and a field is marked only when its list is present; only
                    // the first message of each list is shown.
                    error?.username?.let { findViewById<TextInputLayout>(ViewIds.et_username).setError(it.first()) }

                })
            } else {
                ToastUtils.showShort(R.string.accept_term)
            }
        }
        // Rules
        findViewById<AppCompatTextView>(ViewIds.tv_forgetPassword).setOnClickListener(RulesClickListener)

        findViewById<LinearLayout>(ViewIds.ll_loginByGoogle).setOnClickListener {
            GlobalScope.launch {
                // The flow matches the login screen: the view model builds the sign-in intent and
                // this callback starts it with code 100, the code onActivityResult checks.
                accountViewModel.googleSignInIntent { this@RegisterActivity.startActivityForResult(it, 100) }
            }
        }

    }

    private fun observeLoading() {
        // While the view model reports true, the register button stays disabled, which blocks
        // repeat submissions until it reports false.
        accountViewModel.loadingLiveData.observe(this, Observer {
            if (it) {
                // Show pb
                findViewById<ContentLoadingProgressBar>(ViewIds.pb).show()
            } else {
                // Hide pb
                findViewById<ContentLoadingProgressBar>(ViewIds.pb).hide()
            }
            // disable the button while loading
            findViewById<AppCompatButton>(ViewIds.bt_register).isEnabled = !it
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        observeLoading()
        initListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results and other request codes are ignored, and a missing data intent reaches
        // onGoogleSignIn as null.
        if (resultCode == RESULT_OK && requestCode == 100) {
            val task = data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
            accountViewModel.onGoogleSignIn(task)
        }
    }
}
