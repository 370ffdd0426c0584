package com.garlavan.app.ui.download

import com.tonyodev.fetch2.Download

/**
 * Sorts by descending created time, because b and a are swapped. Elements that are not Download, or are null,
 * fail the cast.
 */
class NewestFirstComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val first = (b as Download).created
        val second = (a as Download).created
        return compareValues(first, second)
    }
}
