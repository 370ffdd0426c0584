/*
 * Shows the first intro page. It renders an HTML-formatted string resource into a text view and
 * wires one button that closes the hosting activity, opens the VAS registration screen and logs an
 * "Intro_Guest" analytics event.
 */
package com.garlavan.app.ui.intro.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.auth.registerVas.RegisterVasActivity
import kotlinx.android.synthetic.main.fragment_intro_one.*

class IntroOneFragment : BaseFragment(R.layout.fragment_intro_one) {

    override fun initViews(savedInstanceState: Bundle?) {
        // The two-argument fromHtml with a mode flag exists only from API 24 (N), so older devices
        // fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iv_introOneContent.text = Html.fromHtml(getString(R.string.intro_content_one), Html.FROM_HTML_MODE_LEGACY)
        } else {
            iv_introOneContent.text = Html.fromHtml(getString(R.string.intro_content_one))
        }

        bt_introOneAction.setOnClickListener {
            activity?.finish()
            ActivityUtils.startActivity(RegisterVasActivity::class.java)
            FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
