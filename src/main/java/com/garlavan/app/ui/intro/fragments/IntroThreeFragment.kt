/*
 * Shows the third intro page with HTML-rendered text and three exits, to home, login or
 * registration. Each exit goes through action, which finishes the hosting activity before starting
 * the target, so the intro is taken off the back stack.
 */
package com.garlavan.app.ui.intro.fragments

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.auth.LoginActivity
import com.garlavan.app.ui.auth.RegisterActivity
import com.garlavan.app.ui.home.HomeActivity
import kotlinx.android.synthetic.main.fragment_intro_three.*

class IntroThreeFragment : BaseFragment(R.layout.fragment_intro_three) {

    override fun initViews(savedInstanceState: Bundle?) {
        // From API 24 the explicit legacy mode flag is passed, and older versions use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iv_introThreeContent.text = Html.fromHtml(getString(R.string.intro_content_three), Html.FROM_HTML_MODE_LEGACY)
        } else {
            iv_introThreeContent.text = Html.fromHtml(getString(R.string.intro_content_three))
        }

        // Only this exit logs the analytics event, and it does so before leaving for home.
        tv_back.setOnClickListener {
            FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
            action(HomeActivity::class.java)
        }

        tv_login.setOnClickListener {
            action(LoginActivity::class.java)
        }

        bt_introThreeAction.setOnClickListener {
            action(RegisterActivity::class.java)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Closes the intro screen and opens the given activity
    private fun action(clz: Class<out Activity>) {
        // The safe call skips finishing when the fragment has no activity, but the target screen
        // still starts.
        activity?.finish()
        ActivityUtils.startActivity(clz)
    }

}
