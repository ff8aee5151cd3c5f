/*
 * Uploads a chosen image as the profile picture and refreshes the profile form from the profile
 * the repository returns. It raises the saving flag and clears earlier messages, then reads the
 * image through the content resolver and calls the repository. All of this runs inside
 * runCatching, so any failure, including an unreadable stream, ends as an error message, not a
 * thrown exception.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal suspend fun uploadProfileImage(
   repository: CustomerDashboardRepository,
   context: Context,
   selectedUri: Uri,
   profileSaving: MutableState<Boolean>,
   profileError: MutableState<String?>,
   profileFeedback: MutableState<String?>,
   profileData: MutableState<CustomerOnboardingProfileView>,
   fullName: MutableState<String>,
   firstName: MutableState<String>,
   lastName: MutableState<String>,
   phoneNumber: MutableState<String>,
   email: MutableState<String>,
   nationalId: MutableState<String>,
   dateOfBirth: MutableState<String>,
   address: MutableState<String>
) {
   profileSaving.value = true
   profileError.value = null
   profileFeedback.value = null
   val result = runCatching {
      val type = context.contentResolver.getType(selectedUri) ?: "image/jpeg"
      val bytes = context.contentResolver.openInputStream(selectedUri)?.use { stream -> stream.readBytes() }
         ?: throw IllegalStateException("Unable to read selected image.")

      // The name always ends in ".jpg", whatever the content type; that type is passed separately,
      // JPEG when the resolver knows none.
      val fileName = "profile-" + System.currentTimeMillis() + ".jpg"
      repository.uploadProfileImage(fileName, type, bytes)
   }

   if (result.isSuccess) {
      val updated = result.getOrThrow()
      // The returned profile and every field state are passed to hydrateProfile in one call.
      hydrateProfile(profileData, fullName, firstName, lastName, phoneNumber, email, nationalId, dateOfBirth, address, updated)
      profileFeedback.value = "Profile image updated."
   }

   val error = result.exceptionOrNull()
   if (error != null) {
      profileError.value = error.message ?: "Failed to upload profile image."
   }

   // Reset after both outcomes, so saving ends once the upload settles.
   profileSaving.value = false
}
