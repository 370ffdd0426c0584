package com.garlavan.app.ui.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as q

import app.compat.utilcode.m_2
import com.garlavan.app.ui.search.fragments.SearchAlbumFragment
import com.garlavan.app.ui.search.fragments.SearchGridFragment
import com.garlavan.app.ui.search.fragments.SearchMainFragment

// Behavior 1: only the current fragment is resumed
class SearchPagerAdapter(fm: FragmentManager) : q(fm, 1) {

    override fun getPageTitle(position: Int): CharSequence {
        // The position indexes TabTitles, so it must stay below getCount().
        return m_2.a(TabTitles.tabTitles[position])
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 and any out-of-range value give SearchMainFragment.
        return when (position) {
            1 -> SearchAlbumFragment()
            2 -> SearchGridFragment()
            else -> SearchMainFragment()
        }
    }

    /**
     * Must equal TabTitles.tabTitles.size, or getPageTitle goes out of bounds.
     */
    override fun getCount(): Int {
        return 3
    }
}
