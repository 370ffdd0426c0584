/*
 * Supplies the three search tabs to the pager. Each position gets its title from TabTitles and a
 * newly created fragment. Position 1 gives the album fragment, position 2 the grid fragment, and
 * any other position the main fragment.
 */
package com.garlavan.app.ui.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.blankj.utilcode.util.StringUtils
import com.garlavan.app.ui.search.fragments.SearchAlbumFragment
import com.garlavan.app.ui.search.fragments.SearchGridFragment
import com.garlavan.app.ui.search.fragments.SearchMainFragment

// Behavior 1: only the current fragment is resumed
class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getPageTitle(position: Int): CharSequence {
        // The position indexes TabTitles.tabTitles, so getCount must stay within that array's
        // size.
        return StringUtils.getString(TabTitles.tabTitles[position])
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> SearchAlbumFragment()
            2 -> SearchGridFragment()
            else -> SearchMainFragment()
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
