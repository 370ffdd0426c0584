package com.garlavan.app.ui.download

import f.g.a.b
import f.g.a.k1

/**
 * Same ordering as NewestFirstComparator: descending by k1(), and elements must be non-null b.
 */
class NewestFirstLimitedComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val first = (b as b).k1()
        val second = (a as b).k1()
        return compareValues(first, second)
    }
}
