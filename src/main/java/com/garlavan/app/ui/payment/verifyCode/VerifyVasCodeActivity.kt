/*
 * Runs a two-step phone verification screen: a mobile number is confirmed, a transaction is
 * requested, then a code is checked against that transaction. The mode field decides both what the
 * main button sends and what Back does, and only updateModeUi changes it. Results come back
 * through observers registered in initViews before the listeners: a transaction id switches to
 * CODE mode and starts a five-minute countdown, whose end shows the resend link.
 */
package com.garlavan.app.ui.payment.verifyCode

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import app.media.addAfterTextChangedListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.payment.PaymentViewModel
import kotlinx.android.synthetic.main.activity_vas_verify_code.*
import java.util.concurrent.TimeUnit

class VerifyVasCodeActivity : BaseActivity(R.layout.activity_vas_verify_code) {
    private val viewModel: PaymentViewModel by viewModels { PaymentViewModel.ViewModelFactory(this) }
    private var mobileNumber: String? = null
    /**
     * Only the transaction-id observer sets this, and it is also the only path into CODE mode, so
     * the CODE branch of the button finds it initialised.
     */
    private lateinit var transactionId: String

    private var mode = VerifyMode.MOBILE

    enum class VerifyMode {
        MOBILE,
        CODE
    }

    override fun initViews(savedInstanceState: Bundle?) {
        observeViewModels()
        bindListeners()
    }

    /**
     * In CODE mode Back returns to number entry instead of leaving, which also cancels the
     * countdown.
     */
    override fun onBackPressed() {
        when (mode) {
            VerifyMode.MOBILE -> super.onBackPressed()
            VerifyMode.CODE -> updateModeUi(VerifyMode.MOBILE)
        }
    }

    override fun onDestroy() {
        // A running countdown would keep this screen alive and touch its views after it is gone.
        timer.cancel()
        super.onDestroy()
    }

    private fun updateModeUi(mode: VerifyMode) {
        this.mode = mode
        when (mode) {
            VerifyMode.MOBILE -> {
                bt_login.text = StringUtils.getString(R.string.send)
                et_mobile.isEnabled = true
                et_code.visibility = View.GONE
                tv_verify.visibility = View.GONE
                tv_verifyTime.visibility = View.GONE
                timer.cancel()
            }
            VerifyMode.CODE -> {
                bt_login.text = StringUtils.getString(R.string.activation)
                // The number stays locked while a code is pending, so it cannot change under the
                // requested transaction.
                et_mobile.isEnabled = false
                et_code.visibility = View.VISIBLE

            }
        }
    }

    // Countdown shown until the code can be requested again
    private val timer = object : CountDownTimer((5 * 60 * 1000).toLong(), 1000) {

        // Starting from 300,000 ms the hour term is always zero; for example, 125,000 ms gives 2
        // minutes and 125 − 120 = 5 seconds, shown as 02:05.
        override fun onTick(millisUntilFinished: Long) {
            tv_verifyTime.text = getString(
                R.string.timer,
                String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(
                                    millisUntilFinished
                                )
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

        // The resend link replaces the countdown text once the wait is over.
        override fun onFinish() {
            tv_verify.visibility = View.VISIBLE
            tv_verifyTime.visibility = View.GONE
        }

    }

    private fun bindListeners() {
        iv_back.setOnClickListener { finish() }
        bt_login.setOnClickListener {
            when (mode) {
                VerifyMode.MOBILE -> {
                    // If the field still holds the stored number, submission is skipped and a new
                    // transaction is requested directly; any other text is submitted first.
                    if (mobileNumber == et_mobile.editText?.text.toString()) viewModel.requestVasTransaction()
                    else viewModel.submitMobileNumber(et_mobile)
                }
                VerifyMode.CODE -> accountViewModel.verifyOtp(mobileNumber!!, transactionId, et_code)
            }
        }
        tv_verify.setOnClickListener { viewModel.requestVasTransaction() }
        et_mobile.editText?.addAfterTextChangedListener {
            // The button is enabled only at exactly 11 characters, so 10 or 12 disable it, and
            // reaching 11 also hides the keyboard.
            bt_login.isEnabled = it.length == 11
            if (it.length == 11) {
                KeyboardUtils.hideSoftInput(et_mobile)
                bt_login.isEnabled

            }
        }

    }

    private fun observeViewModels() {
        viewModel.transactionIdLiveData.observe(this) {
            updateModeUi(VerifyMode.CODE)
            transactionId = it.toString()
            tv_verify.visibility = View.GONE
            tv_verifyTime.visibility = View.VISIBLE
            timer.start()
        }
        viewModel.userLiveData.observe(this) {
            mobileNumber = it.mobileNumber
            // A known user number requests a transaction at once, without a button press.
            viewModel.requestVasTransaction()
        }
        viewModel.loadingLiveData.observe(this) {
            if (it) pb.show()
            else pb.hide()
            // When loading ends the button is re-enabled even if the field no longer has 11
            // characters.
            bt_login.isEnabled = !it
        }
        profileViewModel.loadUserProfile()
        profileViewModel.userData.observe(this) {
            mobileNumber = it.mobileNumber
            et_mobile.editText?.setText(it.mobileNumber)
            // Profile data refills the field and resets the screen to number entry.
            updateModeUi(VerifyMode.MOBILE)
        }
    }
}
