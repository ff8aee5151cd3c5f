/*
 * Wraps the drafts list as a no-argument callback that passes it to addDraft.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddDraftAction(
    private val drafts: SnapshotStateList<SendMoneyBatchRecipientDraft>
) : () -> Unit {
    override fun invoke() = addDraft(drafts)
}
