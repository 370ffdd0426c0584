/*
 * Title string resources for the search tabs, in pager position order.
 */
package com.garlavan.app.ui.search

import com.garlavan.app.R

object TabTitles {
    val tabTitles = arrayOf(
        R.string.tab_all,
        R.string.tab_album,
        R.string.tab_podcaster
    )
}
