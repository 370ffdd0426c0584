package com.garlavan.app.ui.download

import f.g.a.b
import f.g.a.k1

/**
 * Sorts by descending k1(), because b and a are swapped. Elements that are not b, or are null,
 * fail the cast.
 */
class NewestFirstComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val first = (b as b).k1()
        val second = (a as b).k1()
        return compareValues(first, second)
    }
}
