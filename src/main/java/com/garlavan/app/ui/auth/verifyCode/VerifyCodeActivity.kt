/*
 * Verification-code screen: it reads a username and a first-send flag from the launching intent,
 * runs a two-minute countdown before the code can be resent, and sends the typed code to the view
 * model. Setting usernameLiveData drives both sending and the countdown: a username sends a code
 * and starts the timer, while null only starts the timer. While loading, the progress bar shows
 * and the login button is disabled. When a token arrives, it is handed to accountViewModel and
 * every activity in the task below this one is closed.
 */
package com.garlavan.app.ui.auth.verifyCode

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_verify_code.*
import java.util.concurrent.TimeUnit

class VerifyCodeActivity : BaseActivity(R.layout.activity_verify_code) {

    private val viewModel: VerifyCodeActivityViewModel by viewModels {
        VerifyCodeActivityViewModel.ViewModelFactory(this)
    }
    private lateinit var username: String
    private var isFirstSend = false

    // Shows the remaining time as mm:ss and lets the code be resent after two minutes
    private val countDownTimer = object : CountDownTimer(120000L, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // The minute part has whole hours subtracted and the second part has whole minutes
            // subtracted; for example 95,000 ms gives 1 minute and 95 - 60 = 35 seconds, shown as
            // "01:35".
            tv_verifyTime.text = getString(
                R.string.timer,
                String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                            ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    millisUntilFinished
                                )
                            )
                )
            )
        }

        // The resend link comes back only once the full 120 s have run out.
        override fun onFinish() {
            tv_verify.visibility = View.VISIBLE
            tv_verifyTime.visibility = View.GONE
        }
    }

    override fun initViews(bundle: Bundle?) {
        // A missing extra becomes an empty username, which is still used for sending and
        // submitting.
        username = intent.getStringExtra(KEY_USERNAME) ?: ""
        isFirstSend = intent.getBooleanExtra(KEY_IS_FIRST_SEND, false)
        // The observers are attached before the first value is set below, so that value drives the
        // first send and the countdown.
        observeViewModel()
        bindClicks()
        // When this is not the first send, or the screen is recreated after it (saved state), null
        // still starts the timer and hides the resend link, but the observer skips the network call.
        viewModel.usernameLiveData.value = if (isFirstSend && bundle == null) username else null
    }

    override fun onDestroy() {
        // A running countdown would keep this screen alive and touch its views after it is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private fun bindClicks() {
        iv_back.setOnClickListener { finish() }
        bt_login.setOnClickListener {
            viewModel.submitCode(username, et_code.editText?.text.toString())
        }
        tv_verify.setOnClickListener {
            // The link is visible only after the countdown ends. Posting the username sends a new
            // code and restarts the countdown through the observer.
            viewModel.usernameLiveData.value = username
        }
    }


    private fun observeViewModel() {
        viewModel.usernameLiveData.observe(this) {
            // The null case skips only the request; the visibility swap and timer below still run.
            it?.let {
                viewModel.sendCode(it)
            }
            tv_verify.visibility = View.GONE
            tv_verifyTime.visibility = View.VISIBLE
            countDownTimer.start()
        }
        viewModel.loadingLiveData.observe(this) {
            if (it)
                pb.show()
            else
                pb.hide()
            // Keeping the button disabled during a request stops another submit from starting
            // until the loading flag clears.
            bt_login.isEnabled = !it
        }
        viewModel.tokenLiveData.observe(this) {
            accountViewModel.saveSessionAndStart(this, it)
            // Closes this screen and the activities under it in the task, so Back does not return
            // to the auth flow.
            finishAffinity()
        }
    }

    companion object {
        private const val KEY_USERNAME = "KEY_USERNAME"
        private const val KEY_IS_FIRST_SEND = "KEY_IS_FIRST_SEND"

        /**
         * The extras are written under the same keys that initViews reads.
         */
        fun start(username: String, isFirstSend: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_FIRST_SEND, isFirstSend)
            bundle.putString(KEY_USERNAME, username)
            ActivityUtils.startActivity(bundle, VerifyCodeActivity::class.java)
        }
    }
}
