/*
 * Action that appends a new DocumentDraft built from "NATIONAL_ID" to the shared list on every
 * call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DocumentAddAction(private val docs: SnapshotStateList<DocumentDraft>) : Function0<Unit> {
  override fun invoke() {
    docs.add(DocumentDraft("NATIONAL_ID"))
  }
}
