/*
 * Breaks ties left by a previous wallet-chip comparator, using each chip's wallet sequence. The
 * sequence is looked up in a supplied list of wallet summaries and parsed through the repository.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.WalletSummaryView

class WalletChipSequenceComparator(
    private val previous: Comparator<DashboardWalletChip>,
    private val sourceList: List<WalletSummaryView>,
    private val repository: CustomerDashboardRepository,
) : Comparator<DashboardWalletChip> {
    override fun compare(left: DashboardWalletChip, right: DashboardWalletChip): Int =
        previous.compare(left, right).let { compared ->
            if (compared != 0) {
                compared
            } else {
                // A chip matches the first summary whose accountNumber or id equals its walletId.
                // If nothing matches, or parsing gives null, the value is Int.MAX_VALUE, so that
                // chip sorts last. Each comparison scans the whole list.
                val leftSequence = repository.parseInt(
                    sourceList
                        .firstOrNull { it.accountNumber == left.walletId || it.id == left.walletId }
                        ?.sequence
                ) ?: Int.MAX_VALUE
                val rightSequence = repository.parseInt(
                    sourceList
                        .firstOrNull { it.accountNumber == right.walletId || it.id == right.walletId }
                        ?.sequence
                ) ?: Int.MAX_VALUE
                leftSequence.compareTo(rightSequence)
            }
        }
}
