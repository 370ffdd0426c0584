package com.garlavan.app.ui.auth.forgetPassword

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputLayout
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import java.util.concurrent.TimeUnit

class ForgetPasswordActivity : BaseActivity(R.layout.activity_forget_password) {
    private val viewModel: ForgetPasswordActivityViewModel by viewModels { ForgetPasswordActivityViewModel.ViewModelFactory(this) }

    /**
     * Runs 120 seconds, ticking every 1000 ms; when it ends, onFinish swaps the reminder text for
     * the resend link.
     */
    private val countdownTimer = object : CountDownTimer(120000, 1000) {
        override fun onFinish() {
            // When the timer finishes, show the resend link and hide the reminder text
            findViewById<AppCompatTextView>(R.id.tv_resend).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_reminding).visibility = View.GONE
        }

        // With 95000 ms left this shows 00:01:35: one whole minute, then 95 - 60 = 35 seconds. The
        // timer never exceeds 120000 ms, so the hours field is always 00.
        override fun onTick(millisUntilFinished: Long) {
            // Update the reminder text view on each tick with the formatted time
            findViewById<AppCompatTextView>(R.id.tv_reminding).text = getString(
                R.string.timer, String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.HOURS.toHours(
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                    ),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    )
                )
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        observeViewModel()
        bindClicks()
    }

    override fun onDestroy() {
        // A running countdown would keep this screen alive and touch its views after it is gone.
        countdownTimer.cancel()
        super.onDestroy()
    }

    private fun bindClicks() {
        // Handle back navigation
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Handle clicking on the resend link
        findViewById<AppCompatTextView>(R.id.tv_resend).setOnClickListener {
            applyCountdownState(true)
        }

        // Handle sending the code or resetting the password
        findViewById<AppCompatButton>(R.id.bt_login).setOnClickListener {
            when {
                // stage stays false until a code request succeeds, so the first press requests a
                // code and later presses submit the reset.
                viewModel.stage.value == false -> {
                    applyCountdownState(true) // Start countdown
                    // Keeps the resend link out of view until onFinish shows it.
                    findViewById<AppCompatTextView>(R.id.tv_resend).visibility = View.GONE
                }
                else -> {
                    viewModel.resetPassword(
                        findViewById(R.id.et_username),
                        findViewById(R.id.et_code),
                        findViewById(R.id.et_password),
                    )
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(this) {
            // Disabling the button while loading keeps a second request from being fired before
            // the first one answers.
            findViewById<AppCompatButton>(R.id.bt_login).isEnabled = !it
            findViewById<ProgressBar>(R.id.pb).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // false shows only the username field; true swaps it for the code, password and divider. A
        // null value would hide all four, but the view model sets false first.
        viewModel.stage.observe(this) {
            findViewById<TextInputLayout>(R.id.et_username).visibility =
                if (it == false) View.VISIBLE else View.GONE
            findViewById<View>(R.id.v_dividerTwo).visibility =
                if (it == true) View.VISIBLE else View.GONE
            findViewById<TextInputLayout>(R.id.et_code).visibility =
                if (it == true) View.VISIBLE else View.GONE
            findViewById<TextInputLayout>(R.id.et_password).visibility =
                if (it == true) View.VISIBLE else View.GONE
        }

        viewModel.tokenData.observe(this) {
            // The token from each successful reset is handed to handleLogin.
            accountViewModel.handleLogin(it)
        }
    }

    // Function to handle the countdown state (start or cancel)
    private fun applyCountdownState(shouldStartCountdown: Boolean) {
        if (shouldStartCountdown) {
            // Send the code when starting the countdown
            viewModel.sendCode(findViewById(R.id.et_username))
            countdownTimer.start()
        } else {
            // Cancel the countdown
            countdownTimer.cancel()
        }

        // Update the UI based on countdown state
        findViewById<AppCompatTextView>(R.id.tv_resend).visibility =
            if (shouldStartCountdown) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_reminding).visibility =
            if (shouldStartCountdown) View.VISIBLE else View.GONE
    }

    companion object {
        // Opens the forget-password screen
        fun start() {
            com.blankj.utilcode.util.ActivityUtils.startActivity(ForgetPasswordActivity::class.java)
        }
    }
}
