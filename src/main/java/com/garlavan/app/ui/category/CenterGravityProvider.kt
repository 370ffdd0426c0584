/*
 * Makes every chip in the search history rows centred within its row.
 */
package com.garlavan.app.ui.category

import android.view.Gravity
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

internal object CenterGravityProvider : IChildGravityResolver {
    override fun getItemGravity(position: Int): Int = Gravity.CENTER

}
