/*
 * Adds a case-insensitive title tie-break after a previous wallet-chip comparator, which decides
 * the order whenever it returns nonzero.
 */
package com.garleza.superapp.customer

class WalletChipTitleComparator(
    private val previous: Comparator<DashboardWalletChip>,
) : Comparator<DashboardWalletChip> {
    override fun compare(left: DashboardWalletChip, right: DashboardWalletChip): Int =
        previous.compare(left, right).let { compared -> if (compared != 0) compared else (left.title.lowercase()).compareTo(right.title.lowercase()) }
}
