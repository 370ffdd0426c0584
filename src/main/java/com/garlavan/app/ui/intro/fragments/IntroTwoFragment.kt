/*
 * Shows the second intro page with HTML-rendered text and a back link. The link leaves the intro
 * for the home screen and logs the same "Intro_Guest" event used by the other intro pages.
 */
package com.garlavan.app.ui.intro.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.home.HomeActivity
import kotlinx.android.synthetic.main.fragment_intro_two.*

class IntroTwoFragment : BaseFragment(R.layout.fragment_intro_two) {

    override fun initViews(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iv_introTwoContent.text = Html.fromHtml(getString(R.string.intro_two), Html.FROM_HTML_MODE_LEGACY)
        } else {
            iv_introTwoContent.text = Html.fromHtml(getString(R.string.intro_two))
        }

        tv_back.setOnClickListener {
            // The hosting activity is finished first, which removes the intro from the back stack.
            // The analytics call and the start of the home screen follow in the same click.
            activity?.finish()
            FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
            ActivityUtils.startActivity(HomeActivity::class.java)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
