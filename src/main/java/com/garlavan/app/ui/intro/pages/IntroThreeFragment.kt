/*
 * Last intro page: shows its HTML-formatted text, and both the tv_back text and the action button
 * end the intro by going to HomeActivity through finishToHome.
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
import com.garlavan.app.ui.home.HomeActivity

class IntroThreeFragment: BaseFragment(R.layout.fragment_intro_three) {
    override fun initViews(savedInstanceState: Bundle?) {
        // The flagged fromHtml overload needs API 24 or later; older devices use the one-argument
        // form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.iv_introThreeContent).text = Html.fromHtml(getString(R.string.intro_content_three),Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.iv_introThreeContent).text = Html.fromHtml(getString(R.string.intro_content_three))
        }
        // Despite its id, tv_back does not return to an earlier page; it takes the same exit to
        // Home as the action button.
        requireView().findViewById<AppCompatTextView>(R.id.tv_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finishToHome()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.bt_introThreeAction).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finishToHome()
            }
        })
    }
    /**
     * Shared exit for both clicks: logs "Intro_Guest" first, reading the context through
     * requireContext(), which throws if the fragment is not attached, then finishes the host
     * activity and opens Home.
     */
    private fun finishToHome() {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("Intro_Guest", Bundle())
        activity?.finish()
        ActivityUtils.startActivity(HomeActivity::class.java)
    }
}
