/*
 * Uploads a user-picked KYC file through the repository and merges the returned document into the
 * screen's list. It raises the uploading flag and clears old messages, reads the content type and
 * bytes through the content resolver, then sets either the refreshed list with a success note or
 * an error message, and lowers the flag.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal suspend fun uploadKycDocument(
   repository: CustomerDashboardRepository,
   context: Context,
   selectedUri: Uri,
   kycUploading: MutableState<Boolean>,
   profileError: MutableState<String?>,
   profileFeedback: MutableState<String?>,
   kycDocumentType: MutableState<String>,
   kycDocumentNumber: MutableState<String>,
   kycDocuments: MutableState<List<KycDocumentView>>
) {
   kycUploading.value = true
   profileError.value = null
   profileFeedback.value = null
   val result = runCatching {
      // When the resolver reports no type, the upload is sent as generic binary.
      val contentType = context.contentResolver.getType(selectedUri) ?: "application/octet-stream"
      val bytes = context.contentResolver.openInputStream(selectedUri)?.use { stream -> stream.readBytes() }
         ?: throw IllegalStateException("Unable to read selected document.")

      // Use the last path segment as file name, or a generated one when it is missing or blank
      val fileName = selectedUri.lastPathSegment
         ?.substringAfterLast('/')
         ?.takeIf { name -> name.isNotBlank() }
         ?: ("kyc-" + System.currentTimeMillis())

      // A blank number is sent as null rather than as an empty string.
      val documentNumber = kycDocumentNumber.value.takeIf { number -> number.isNotBlank() }
      repository.uploadMyKycDocument(kycDocumentType.value, fileName, contentType, bytes, documentNumber)
   }

   if (result.isSuccess) {
      val document = result.getOrThrow()
      val others = kycDocuments.value.filter { existing -> existing.id != document.id }
      // Any older entry with the same id is dropped, so a re-upload replaces it instead of
      // duplicating it; the sort is stable, so on equal timestamps the new document stays first.
      kycDocuments.value = (listOf(document) + others).sortedWith(CreatedAtDescendingComparator())
      kycDocumentNumber.value = ""
      profileFeedback.value = "KYC document uploaded."
   }

   val error = result.exceptionOrNull()
   if (error != null) {
      profileError.value = error.message ?: "Failed to upload KYC document."
   }

   // Reset after both outcomes, so the uploading state ends once the upload settles.
   kycUploading.value = false
}
