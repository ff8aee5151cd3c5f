/*
 * Drives the form's primary button. While step is below 3, it checks the current step and advances
 * only if the check passes; from step 3 on, it hands every form field to submit. It is a function
 * object that holds references to the screen's shared state, so each call reads the values current
 * at that moment. Both validateStep and submit receive errorMessage. Submit also receives
 * isSubmitting, registered, linkedDocs and onSubmitted.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garleza.superapp.api.OrganizationRegistrationView
import com.garleza.superapp.api.PublicOnboardingApiClient
import kotlinx.coroutines.CoroutineScope

internal class SubmitAction(
    private val step: MutableState<Int>,
    private val context: Context,
    private val errorMessage: MutableState<String?>,
    private val organizationName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val adminFullName: MutableState<String>,
    private val adminEmail: MutableState<String>,
    private val adminPhone: MutableState<String>,
    private val scope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val requestedServices: SnapshotStateList<String>,
    private val api: PublicOnboardingApiClient,
    private val docs: SnapshotStateList<DocumentDraft>,
    private val onSubmitted: (OrganizationRegistrationView) -> Unit,
    private val preferredShortCode: MutableState<String>,
    private val registrationNumber: MutableState<String>,
    private val taxNumber: MutableState<String>,
    private val contactEmail: MutableState<String>,
    private val contactPerson: MutableState<String>,
    private val addressLine1: MutableState<String>,
    private val addressLine2: MutableState<String>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val adminUsername: MutableState<String>,
    private val notes: MutableState<String>,
    private val registered: MutableState<OrganizationRegistrationView?>,
    private val linkedDocs: SnapshotStateList<DocumentDraft>,
) : () -> Unit {
    override fun invoke() {
        // Steps before the review step are validated before advancing; the review step submits.
        if (step.value < 3) {
            // Only the organization name, contact phone and the three admin fields go to
            // validateStep, together with the current step as a plain Int; its Boolean result
            // alone decides whether the form advances.
            val ok = com.garleza.superapp.ui.screens.validateStep(
                context = context,
                errorMessage = errorMessage,
                organizationName = organizationName,
                contactPhone = contactPhone,
                adminFullName = adminFullName,
                adminEmail = adminEmail,
                adminPhone = adminPhone,
                step = step.value,
            )
            // A failed check leaves step unchanged, so the user stays on the same screen. For
            // example, passing at step 2 moves to 3, the review step, where the next call submits.
            if (ok) step.value = step.value + 1
        } else {
            // Any step value of 3 or more lands here. All form fields, the coroutine scope, the
            // api client and both document lists are forwarded, so submit works on the same state
            // the screens display.
            submit(
                scope = scope,
                errorMessage = errorMessage,
                context = context,
                organizationName = organizationName,
                contactPhone = contactPhone,
                adminFullName = adminFullName,
                adminEmail = adminEmail,
                adminPhone = adminPhone,
                isSubmitting = isSubmitting,
                requestedServices = requestedServices,
                api = api,
                docs = docs,
                onSubmitted = onSubmitted,
                preferredShortCode = preferredShortCode,
                registrationNumber = registrationNumber,
                taxNumber = taxNumber,
                contactEmail = contactEmail,
                contactPerson = contactPerson,
                addressLine1 = addressLine1,
                addressLine2 = addressLine2,
                city = city,
                country = country,
                adminUsername = adminUsername,
                notes = notes,
                registered = registered,
                linkedDocs = linkedDocs,
            )
        }
    }
}
