/*
 * Runs the splash screen: it shows a loading animation, asks the view model for version info, then
 * shows a forced-update message, an optional-update confirmation, or moves straight on. The view
 * model's callback drives these steps, and the animation is hidden before either dialog. Moving on
 * opens the intro or home screen and finishes this activity.
 */
package com.garlavan.app.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.scroll.DialogManager
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.intro.IntroActivity
import com.garlavan.dependency.data.model.VersionModel
import kotlinx.android.synthetic.main.activity_splash_screen.*

class SplashScreenActivity : BaseActivity(R.layout.activity_splash_screen) {
    // The factory passes this activity to the view model, which needs it as a constructor
    // argument.
    private val viewModel by viewModels<SplashScreenActivityViewModel> {
        SplashScreenActivityViewModel.Factory(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupViews()
    }

    private fun setupViews() {
        checkVersion()
        tv_appVersion.text = getString(R.string.app_version, "3.8.0")
    }

    private fun checkVersion() {
        animation_view.visibility = View.VISIBLE
        viewModel.checkVersion { versionUpdateResponse ->
            when {
                // The forced check comes first, so with forceVersion 90 and regularVersion 95 only
                // the message dialog appears; both must be 88 or lower to skip the dialogs.
                versionUpdateResponse.forceVersion > 88 -> showForceUpdateDialog(
                    versionUpdateResponse
                )

                versionUpdateResponse.regularVersion > 88 -> showRegularUpdateDialog(
                    versionUpdateResponse
                )

                else -> navigateToNextScreen()
            }
        }
    }

    private fun showForceUpdateDialog(model: VersionModel) {
        animation_view.visibility = View.GONE
        DialogManager.showMessageDialog(message = model.description)
    }

    private fun showRegularUpdateDialog(model: VersionModel) {
        animation_view.visibility = View.GONE
        DialogManager.showConfirmDialog(
            {
                navigateToNextScreen()
            },
            model.description,
        )
    }

    private fun navigateToNextScreen() {
        val intent = Intent(
            this,
            if (accountViewModel.shouldShowIntro()) IntroActivity::class.java
            else HomeActivity::class.java
        )

        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
        // finish() removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    companion object {
        fun launch() {
            com.blankj.utilcode.util.ActivityUtils.startActivity(SplashScreenActivity::class.java)
        }
    }
}
