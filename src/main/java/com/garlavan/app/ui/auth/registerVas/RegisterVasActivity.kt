/*
 * Runs a two-step sign-up screen: the user enters an 11-digit mobile number, requests a one-time
 * code, then enters a 4-digit code to verify it. The send button calls sendOtp, whose success
 * callback parses the reply in parseVasModel and posts the transaction id to
 * transactionIdLiveData. The observer on that value switches the screen to the code step, stores
 * the id and starts a five-minute countdown, after which a resend link appears. Back presses move
 * from the code step to the mobile step, and from the mobile step to the home screen.
 */
package com.garlavan.app.ui.auth.registerVas

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.auth.LoginActivity
import com.garlavan.app.ui.auth.verifyCode.VerifyCodeActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.dependency.data.model.vas.VasModel
import app.media.addAfterTextChangedListener
import kotlinx.android.synthetic.main.activity_vas_verify_code.*
import java.util.concurrent.TimeUnit

class RegisterVasActivity : BaseActivity(R.layout.activity_vas_verify_code) {
    private var mobile: String? = null
    /**
     * Assigned only by the transactionIdLiveData observer, which is the only path into Step.CODE,
     * so it is set before the code-step verifyOtp call reads it.
     */
    private lateinit var transactionId: String

    private var step = Step.MOBILE

    override fun initViews(savedInstanceState: Bundle?) {
        observeViewModel()
        setupListeners()
    }

    override fun onBackPressed() {
        when (step) {
            Step.MOBILE -> HomeActivity.startActivity(this, true)
            // Going back from the code step stays on this screen and only re-enables number entry.
            Step.CODE -> showStep(Step.MOBILE)
        }

    }

    override fun onDestroy() {
        // A running countdown would keep this screen alive and touch its views after it is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private fun showStep(step: Step) {
        this.step = step
        when (step) {
            Step.MOBILE -> {
                bt_login.text = StringUtils.getString(R.string.send)
                et_mobile.isEnabled = true
                et_code.visibility = View.GONE

                tv_verify.isGone = true
                tv_verifyTime.isGone = true
                // Stops the countdown so an old timer cannot reveal the resend link while the user
                // edits the number.
                countDownTimer.cancel()
            }

            Step.CODE -> {
                bt_login.text = StringUtils.getString(R.string.activation)
                et_mobile.isEnabled = false
                et_code.visibility = View.VISIBLE
            }
        }
    }

    private fun setupListeners() {
        iv_back.setOnClickListener {
            HomeActivity.startActivity(this, true)
        }
        bt_login.setOnClickListener {
            when (step) {
                Step.MOBILE -> {
                    // Kept so the later verify call, the login dialog and the fallback screen all
                    // use the number as typed when the code was requested.
                    mobile = et_mobile.editText!!.text.toString()
                    accountViewModel.sendOtp(
                        et_mobile,
                        { str -> parseVasModel(str) },
                        { errors ->
                            val msg = errors?.mobileNumber?.get(0)
                            AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton(R.string.login) { _, _ ->
                                    LoginActivity.start(this, mobile)
                                }.setNegativeButton(R.string.cancel) { _, _ -> }
                                .create().show()
                        }
                    )
                }

                Step.CODE -> {
                    accountViewModel.verifyOtp(mobile!!, transactionId, et_code)
                }

            }
        }
        tv_verify.setOnClickListener {
            // Resending reuses the same parser, so a successful reply restarts the countdown
            // through the observer; errors on resend are ignored.
            accountViewModel.sendOtp(et_mobile, ::parseVasModel) {}
        }
        et_mobile.editText?.addAfterTextChangedListener {
            // The button is enabled only while exactly 11 characters are entered; the code field
            // uses 4 the same way.
            bt_login.isEnabled = it.length == 11
            if (it.length == 11) {
                KeyboardUtils.hideSoftInput(et_mobile)
                if (bt_login.isEnabled) {
                }
            }
        }
        et_code.editText?.addAfterTextChangedListener {
            bt_login.isEnabled = it.length == 4
            if (it.length == 4) {
                KeyboardUtils.hideSoftInput(et_mobile)
                if (bt_login.isEnabled) {
                }
            }
        }
    }

    private fun observeViewModel() {
        paymentViewModel.transactionIdLiveData.observe(this) {
            // The step is switched before the id is stored, but both happen in this one callback,
            // so the code step never runs without an id.
            showStep(Step.CODE)
            transactionId = it.toString()
            tv_verify.isGone = true
            tv_verifyTime.isGone = false

            countDownTimer.start()
        }
        accountViewModel.loadingLiveData.observe(this@RegisterVasActivity) { loading ->
            pb.apply {
                if (loading) {
                    show()
                } else {
                    hide()
                }
            }
            // Every change in loading state sets the button from the loading flag, whatever the
            // length checks set before.
            bt_login.isEnabled = !loading
        }
    }

    // Five minutes until the code can be requested again, ticking every second
    private val countDownTimer =
        object : CountDownTimer(300000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the remaining minutes and seconds; for example, 125000 ms gives 2 minutes
                // and 125 − 120 = 5 seconds, so "02:05".
                tv_verifyTime.text = getString(
                        R.string.timer,
                        String.format(
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                ),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                millisUntilFinished
                                ))
                        )
                    )
            }

            override fun onFinish() {
                tv_verify.isGone = false
                tv_verifyTime.isGone = true
            }
        }

    private fun parseVasModel(json: JsonElement) {
        try {
            val vasModel = Gson().fromJson(json, VasModel::class.java)
            paymentViewModel.transactionIdLiveData.value = vasModel.result.transactionId
        } catch (e: Exception) {
            finish()
            VerifyCodeActivity.start(mobile!!, false)
        }
    }

    enum class Step {
        MOBILE, CODE
    }
}
