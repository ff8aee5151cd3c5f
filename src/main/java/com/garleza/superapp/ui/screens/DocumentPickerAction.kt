/*
 * Action that stores the target document index in shared state, then opens a file picker.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class DocumentPickerAction(
  private val idx: Int,
  private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
  private val pickingIndex: MutableState<Int>
) : Function0<Unit> {
  override fun invoke() {
    pickingIndex.value = idx
    // Only image types and PDF are offered for selection.
    filePicker.launch(arrayOf("image/*", "application/pdf"))
  }
}
