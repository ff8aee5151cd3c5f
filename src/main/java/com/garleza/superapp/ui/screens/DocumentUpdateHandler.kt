/*
 * Callback that replaces the draft at the index captured at construction with the updated one; an
 * out-of-range index throws.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DocumentUpdateHandler(
  private val docs: SnapshotStateList<DocumentDraft>,
  private val idx: Int
) : Function1<DocumentDraft, Unit> {
  override fun invoke(updated: DocumentDraft) {
    docs[idx] = updated
  }
}
