/*
 * Breaks ties left by another comparator using case-insensitive unit names.
 */
package com.garleza.superapp.business

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

internal class ThenByNameComparator(
    private val previousComparator: Comparator<BusinessServiceUnit>,
) : Comparator<BusinessServiceUnit> {
    override fun compare(a: BusinessServiceUnit, b: BusinessServiceUnit): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0) return previousCompare
        // Lowercasing with Locale.ENGLISH keeps the order independent of the default locale, so
        // "alpha" sorts before "Beta".
        return compareValues(a.name.lowercase(Locale.ENGLISH), b.name.lowercase(Locale.ENGLISH))
    }
}
