/*
 * Change-password screen. Submit passes the three input layouts to the view model, which validates
 * them and calls the API. Any value posted on passwordChangeResult closes the screen. Loading
 * state shows the progress bar and disables submit.
 */
package com.garlavan.app.ui.auth.changePassword

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(R.layout.activity_change_password) {

    // The factory hands this activity to the view model, which reads its strings through it.
    private val viewModel: ChangePasswordActivityViewModel by viewModels { ChangePasswordActivityViewModel.ViewModelFactory(this) }

    //region Lifecycle
    override fun initViews(savedInstanceState: Bundle?) {
        observeViewModel()
        setupClickListeners()
    }
    //endregion


    //region Setup Listeners
    private fun setupClickListeners() {
        bt_submit.setOnClickListener {
            viewModel.changePassword(
                et_oldPassword,
                et_newPassword,
                et_confirmPassword
            )
        }

        iv_back.setOnClickListener { finish() }
    }
    //endregion

    //region Observe Viewmodel
    private fun observeViewModel() {
        with(viewModel) {
            // The posted value is not checked, so any emission finishes the activity.
            passwordChangeResult.observe(this@ChangePasswordActivity) {
                finish()
            }

            loadingLiveData.observe(this@ChangePasswordActivity) {
                pb.visibility = if (it) View.VISIBLE else View.GONE
                // Submit stays disabled while loading, so a second request can't start before the
                // first ends.
                bt_submit.isEnabled = !it
            }

        }
    }
    //endregion

    companion object {
        fun launch() = ActivityUtils.startActivity(ChangePasswordActivity::class.java)

        /**
         * Alias of launch; both start the screen with no extras.
         */
        fun start() = launch()
    }


}
