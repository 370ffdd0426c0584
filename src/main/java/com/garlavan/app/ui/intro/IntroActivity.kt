/*
 * Hosts a three-page intro in a ViewPager: IntroPagerAdapter builds one fragment per position, and
 * a page-change listener swaps the iv_pg image to match the selected page. Each page fragment, and
 * the back key, leaves the intro by finishing this activity, logging "Intro_Guest" and starting
 * the next screen.
 */
package com.garlavan.app.ui.intro

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.intro.pages.IntroOneFragment
import com.garlavan.app.ui.intro.pages.IntroThreeFragment
import com.garlavan.app.ui.intro.pages.IntroTwoFragment
import kotlinx.android.synthetic.main.intro_activity.*

class IntroActivity: BaseActivity(R.layout.intro_activity) {
    override fun initViews(savedInstanceState: Bundle?) {
        vp_intro.adapter = IntroPagerAdapter(supportFragmentManager)
        // onPageSelected fires only when the selection changes, so this listener sets no image for
        // page 0 at launch; any position other than 0 to 2 falls back to page one's image.
        vp_intro.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when(position) {
                    0->{
                        iv_pg.setImageResource(R.drawable.img_intro_one_pg)
                    }
                    1->{
                        iv_pg.setImageResource(R.drawable.img_intro_two_pg)
                    }
                    2->{
                        iv_pg.setImageResource(R.drawable.img_intro_three_pg)
                    }else->{
                        iv_pg.setImageResource(R.drawable.img_intro_one_pg)
                    }
                }
            }
        })
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED, while the
    // other pages the pager keeps stay at STARTED.
    inner class IntroPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return when(position) {
                0-> IntroOneFragment()
                1-> IntroTwoFragment()
                2-> IntroThreeFragment()
                else->{
                    IntroOneFragment()
                }
            }
        }

        /**
         * Fixes the page count at three, so getItem and onPageSelected only see positions 0 to 2,
         * matching the three fragments and the three images above.
         */
        override fun getCount(): Int {
            return 3
        }
    }

    override fun onBackPressed() {
        // Back finishes the intro (no exit prompt), then Home opens and the same "Intro_Guest" event
        // as every page exit is logged.
        finish()
        FirebaseAnalytics.getInstance(this).logEvent("Intro_Guest", Bundle())
        ActivityUtils.startActivity(HomeActivity::class.java)
    }

}
