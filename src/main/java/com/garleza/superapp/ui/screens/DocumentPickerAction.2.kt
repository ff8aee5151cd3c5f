/*
 * Opens the document picker for images and PDFs only. It writes idx to pickingIndex before
 * launching, so the shared state already names the target draft when the asynchronous result
 * arrives.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class DocumentPickerAction(
    private val idx: Int,
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pickingIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        pickingIndex.value = idx
        filePicker.launch(arrayOf("image/*", "application/pdf"))
    }
}
