package com.garlavan.app.ui.download

import com.tonyodev.fetch2.Download

/**
 * Same ordering as NewestFirstComparator: descending by k1(), and elements must be non-null b.
 */
class NewestFirstLimitedComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val first = (b as Download).created
        val second = (a as Download).created
        return compareValues(first, second)
    }
}
