/*
 * Sorts default service units ahead of non-default ones.
 */
package com.garleza.superapp.business

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class DefaultFirstComparator : Comparator<BusinessServiceUnit> {
    override fun compare(a: BusinessServiceUnit, b: BusinessServiceUnit): Int {
        // Swapped arguments put true before false.
        return compareValues(b.isDefault, a.isDefault)
    }
}
