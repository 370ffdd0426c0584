/*
 * First intro page: shows its HTML-formatted intro text and offers two exits, a button to
 * RegisterActivity and a text link to LoginActivity. Each exit finishes the host activity, starts
 * its target screen and then logs the "Intro_Guest" analytics event with an empty bundle.
 */
package com.garlavan.app.ui.intro.pages

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.auth.LoginActivity
import com.garlavan.app.ui.auth.RegisterActivity

class IntroOneFragment: BaseFragment(R.layout.fragment_intro_one) {
    override fun initViews(savedInstanceState: Bundle?) {
        // Html.fromHtml with a flags argument exists only from API 24; FROM_HTML_MODE_LEGACY keeps
        // the same rendering as the one-argument call used below that level.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.iv_introOneContent).text = Html.fromHtml(getString(R.string.intro_content_one),Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.iv_introOneContent).text = Html.fromHtml(getString(R.string.intro_content_one))
        }
        requireView().findViewById<AppCompatButton>(R.id.bt_introOneAction).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
                ActivityUtils.startActivity(RegisterActivity::class.java)
                // Here the event is logged after startActivity, while IntroTwoFragment logs before
                // starting; both send the same event name with no parameters.
                FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
            }
        })
        requireView().findViewById<AppCompatTextView>(R.id.tv_login).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
                ActivityUtils.startActivity(LoginActivity::class.java)
                FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
            }
        })

    }
}
