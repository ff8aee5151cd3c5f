/*
 * Puts primary wallet chips first, because comparing right to left reverses Boolean order, in
 * which false comes before true.
 */
package com.garleza.superapp.customer

class WalletChipPrimaryFirstComparator : Comparator<DashboardWalletChip> {
    override fun compare(left: DashboardWalletChip, right: DashboardWalletChip): Int =
        right.isPrimary.compareTo(left.isPrimary)
}
