package com.garlavan.app.ui.category

import android.view.Gravity
import com.beloo.widget.chipslayoutmanager.l.n_2

internal object CenterGravityProvider : n_2 {
    /**
     * Every position gets centre gravity; the index is ignored.
     */
    override fun a(position: Int): Int = Gravity.CENTER

}
