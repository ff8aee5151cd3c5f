/*
 * Action that removes the draft at the index captured at construction; an out-of-range index
 * throws.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DocumentRemoveAction(private val docs: SnapshotStateList<DocumentDraft>, private val idx: Int) :
    Function0<Unit> {
  override fun invoke() {
    docs.removeAt(idx)
  }
}
