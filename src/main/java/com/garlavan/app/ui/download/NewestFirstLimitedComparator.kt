package com.garlavan.app.ui.download

import com.tonyodev.fetch2.Download

/**
 * Same ordering as NewestFirstComparator: descending by created time, and elements must be non-null Download.
 */
class NewestFirstLimitedComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val first = (b as Download).created
        val second = (a as Download).created
        return compareValues(first, second)
    }
}
