/*
 * Second intro page: shows HTML-formatted text read from R.string.intro_two and offers two exits,
 * tv_back to HomeActivity and the action button to RegisterActivity. Both exits finish the host
 * activity, log "Intro_Guest" and then start their target.
 */
package com.garlavan.app.ui.intro.pages

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.auth.RegisterActivity
import com.garlavan.app.ui.home.HomeActivity

class IntroTwoFragment: BaseFragment(R.layout.fragment_intro_two) {
    override fun initViews(savedInstanceState: Bundle?) {
        // fromHtml with FROM_HTML_MODE_LEGACY is available from API 24 on; below that only the
        // one-argument form exists.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.iv_introTwoContent).text = Html.fromHtml(getString(R.string.intro_two),Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.iv_introTwoContent).text = Html.fromHtml(getString(R.string.intro_two))
        }
        // tv_back does not move the pager back to page one; it leaves the intro for Home, the same
        // way IntroThreeFragment's exits do.
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
                FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
                ActivityUtils.startActivity(HomeActivity::class.java)
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.bt_introTwoAction).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.finish()
                    FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
                    // The action button leads to registration, like IntroOneFragment's button, but
                    // here the event is logged before the new screen starts.
                    ActivityUtils.startActivity(RegisterActivity::class.java)
                }
            })
    }
}
