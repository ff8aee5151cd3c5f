/*
 * Runs a four-step organization registration wizard. Every field value lives in a state holder
 * that the screen remembers and hands to helper objects: the details and admin cards, the back
 * action and the submit action. As a result, every step reads and writes the same values. The step
 * index picks the card content and the heading. The button calls onNext, a SubmitAction built from
 * the same holders that validateStep and submit take. submit registers the organization once, then
 * uploads and links each picked document, recording progress in registered and linkedDocs so that
 * a retry resumes instead of registering again.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.garleza.superapp.R
import com.garleza.superapp.api.OrganizationRegistrationDocumentLinkRequest
import com.garleza.superapp.api.OrganizationRegistrationRequest
import com.garleza.superapp.api.OrganizationRegistrationView
import com.garleza.superapp.api.PublicOnboardingApiClient
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.api.normalizeEswatiniPhoneNumber
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The wizard's steps in order; the last one is the review, where the button submits. */
private val organizationRegistrationSteps = listOf(
    R.string.register_step_organization,
    R.string.register_step_documents,
    R.string.register_step_admin,
    R.string.register_step_review,
)

/**
 * Registration of an organization in four steps: details with requested services and contact,
 * documents, the admin contact, and review. Back steps through the wizard and leaves it from the
 * first step; [onFinished] gets the registration's reference.
 */
@Composable
fun OrganizationRegistrationWizardScreen(
    apiBaseUrl: String,
    title: String,
    onBack: () -> Unit,
    onFinished: (reference: String?) -> Unit,
) {
    // The context supplies strings, the content resolver for uploads and display names for picked
    // files.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A new client is built only when the base URL changes.
    val api = remember(apiBaseUrl) { PublicOnboardingApiClient(apiBaseUrl) }
    // The step index runs 0 to 3 and matches the order of organizationRegistrationSteps.
    val step = remember { mutableStateOf(0) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // While this is true the button is disabled and submit returns at once.
    val isSubmitting = remember { mutableStateOf(false) }
    val organizationName = remember { mutableStateOf("") }
    val preferredShortCode = remember { mutableStateOf("") }
    val registrationNumber = remember { mutableStateOf("") }
    val taxNumber = remember { mutableStateOf("") }
    // A snapshot list is used so that toggling a service recomposes the step that shows it.
    val requestedServices = remember { mutableStateListOf<String>() }
    val contactPerson = remember { mutableStateOf("") }
    val contactEmail = remember { mutableStateOf("") }
    val contactPhone = remember { mutableStateOf("") }
    val addressLine1 = remember { mutableStateOf("") }
    val addressLine2 = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val adminFullName = remember { mutableStateOf("") }
    val adminEmail = remember { mutableStateOf("") }
    val adminPhone = remember { mutableStateOf("") }
    val adminUsername = remember { mutableStateOf("") }
    // The document list is seeded only once, when it is first remembered, by running
    // CompanyRegistrationDocumentAction on the new list.
    val docs = remember { mutableStateListOf<DocumentDraft>().also { CompanyRegistrationDocumentAction(it)() } }
    // Holds which document row the open file picker belongs to; it is null when no pick is
    // pending.
    val pickingIndex = remember { mutableStateOf<Int?>(null) }
    // What an earlier press already made: the registration, and the documents linked to it.
    val registered = remember { mutableStateOf<OrganizationRegistrationView?>(null) }
    // Membership is checked by DocumentDraft equality, and copy shows DocumentDraft is a data
    // class. So a draft edited after linking no longer counts as linked and is sent again.
    val linkedDocs = remember { mutableStateListOf<DocumentDraft>() }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val idx = pickingIndex.value
        // The index is cleared before any check, so a cancelled pick with a null uri does not
        // leave a stale index behind.
        pickingIndex.value = null
        // The range check covers the list shrinking while the picker was open.
        if (uri != null && idx != null && idx in docs.indices) {
            // Swaps in a copy of the entry that holds the picked uri and its display name.
            DocumentUpdateHandler(docs, idx)(docs[idx].copy(fileUri = uri, fileName = documentFileName(context, uri)))
        }
    }
    // The back action is rebuilt only when onBack changes.
    val back = remember(onBack) { BackAction(onBack, errorMessage, step) }
    // This has no keys, because it only holds the state holders, which stay the same objects for
    // the screen's lifetime.
    val details = remember {
        OrganizationRegistrationWizardColumnContent(
            organizationName, preferredShortCode, registrationNumber, taxNumber, requestedServices, contactPerson,
            contactEmail, contactPhone, addressLine1, addressLine2, city, country, notes,
        )
    }
    val adminContact = remember { AdminContactCardContent(adminFullName, adminEmail, adminPhone, adminUsername) }
    // The submit action is rebuilt only when the client changes, so it keeps the onFinished it
    // captured at that point.
    val onNext = remember(api) {
        SubmitAction(
            step, context, errorMessage, organizationName, contactPhone, adminFullName, adminEmail, adminPhone, scope,
            isSubmitting, requestedServices, api, docs, { view -> onFinished(view.id) }, preferredShortCode,
            registrationNumber, taxNumber, contactEmail, contactPerson, addressLine1, addressLine2, city, country,
            adminUsername, notes, registered, linkedDocs,
        )
    }
    // System back runs the same action as the toolbar back.
    BackHandler(onBack = back)
    RegistrationFormScaffold(title = title, onBack = back) {
        // coerceIn keeps the index inside the four titles even if the step ever goes past 3.
        Text(
            stringResource(organizationRegistrationSteps[step.value.coerceIn(0, 3)]),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            // The composable pieces are called from here rather than handed on as values.
            when (step.value) {
                // Step 3, and any higher value, falls through to the review content.
                0 -> details.invoke(this)
                1 -> OrganizationRegistrationCardContent(MaterialTheme.colorScheme, docs, filePicker, pickingIndex)
                2 -> adminContact.invoke(this)
                else -> ReviewStepContent(docs, context, organizationName, contactEmail, contactPhone, adminFullName, adminEmail, adminPhone)
            }
        }
        // A null message shows nothing; validateStep and submit both set or clear it.
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        // The button is disabled while a submission runs so that a second press cannot start an
        // overlapping one.
        Button(onClick = onNext, enabled = !isSubmitting.value, modifier = Modifier.fillMaxWidth()) {
            SubmitButtonContent(isSubmitting, step)
        }
    }
}

/**
 * Checks the fields of [step] and shows the first problem in [errorMessage]: the organization
 * name, and a contact phone when given, on the details step; the admin's name, email and mobile
 * number on the admin step. The documents and review steps always pass.
 */
internal fun validateStep(
    context: Context,
    errorMessage: MutableState<String?>,
    organizationName: MutableState<String>,
    contactPhone: MutableState<String>,
    adminFullName: MutableState<String>,
    adminEmail: MutableState<String>,
    adminPhone: MutableState<String>,
    step: Int,
): Boolean {
    // Step 0 example: with the name "Acme" and the phone "abc", normalizing returns null, so the
    // invalid-phone error is shown. A blank phone passes because it is optional.
    val problem = when (step) {
        0 -> when {
            organizationName.value.isBlank() -> R.string.register_error_required_org_name
            contactPhone.value.isNotBlank() && normalizeEswatiniPhoneNumber(contactPhone.value.trim()) == null ->
                R.string.register_error_invalid_eswatini_phone
            else -> null
        }
        2 -> when {
            // All three admin fields must be filled before the mobile format is checked; the email
            // is checked only for being non-blank.
            adminFullName.value.isBlank() || adminEmail.value.isBlank() || adminPhone.value.isBlank() ->
                R.string.register_error_required_org_admin
            normalizeEswatiniMobileNumber(adminPhone.value.trim()) == null -> R.string.register_error_invalid_eswatini_mobile
            else -> null
        }
        else -> null
    }
    // A passing step clears any earlier message.
    errorMessage.value = problem?.let(context::getString)
    return problem == null
}

/**
 * Sends the registration, then uploads each document that has a file and links it to the
 * registration; [onSubmitted] gets the registration once all went through. A press after a failed
 * upload or link reuses the [registered] one and sends only the documents not yet in [linkedDocs].
 * Blank optional fields are left out and phone numbers go in +268 form.
 */
internal fun submit(
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    context: Context,
    organizationName: MutableState<String>,
    contactPhone: MutableState<String>,
    adminFullName: MutableState<String>,
    adminEmail: MutableState<String>,
    adminPhone: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    requestedServices: SnapshotStateList<String>,
    api: PublicOnboardingApiClient,
    docs: SnapshotStateList<DocumentDraft>,
    onSubmitted: (OrganizationRegistrationView) -> Unit,
    preferredShortCode: MutableState<String>,
    registrationNumber: MutableState<String>,
    taxNumber: MutableState<String>,
    contactEmail: MutableState<String>,
    contactPerson: MutableState<String>,
    addressLine1: MutableState<String>,
    addressLine2: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    adminUsername: MutableState<String>,
    notes: MutableState<String>,
    registered: MutableState<OrganizationRegistrationView?>,
    linkedDocs: SnapshotStateList<DocumentDraft>,
) {
    // This guard stops a second submission while one is in flight.
    if (isSubmitting.value) return
    // The text is trimmed, and blank text becomes null, so the request never carries empty
    // strings.
    fun optional(state: MutableState<String>) = state.value.trim().ifBlank { null }
    // Phone numbers that do not normalize are sent as the trimmed text the user typed.
    val request = OrganizationRegistrationRequest(
        organizationName = organizationName.value.trim(),
        preferredShortCode = optional(preferredShortCode),
        requestedServices = requestedServices.toList(),
        registrationNumber = optional(registrationNumber),
        taxNumber = optional(taxNumber),
        contactEmail = optional(contactEmail),
        contactPhone = optional(contactPhone)?.let { normalizeEswatiniPhoneNumber(it) ?: it },
        contactPerson = optional(contactPerson),
        addressLine1 = optional(addressLine1),
        addressLine2 = optional(addressLine2),
        city = optional(city),
        country = optional(country),
        adminFullName = optional(adminFullName),
        adminEmail = optional(adminEmail),
        adminPhone = optional(adminPhone)?.let { normalizeEswatiniMobileNumber(it) ?: it },
        adminUsername = optional(adminUsername),
        notes = optional(notes),
    )
    // The documents to send are chosen once, before launching: only those with a file that are not
    // yet linked. For example, with three documents, two holding files and one of those already
    // linked, only one is sent.
    val drafts = docs.filter { it.fileUri != null && it !in linkedDocs }
    errorMessage.value = null
    // Setting this before launch disables the button at once, before the coroutine starts.
    isSubmitting.value = true
    scope.launch {
        try {
            // The registration is stored as soon as it succeeds, so a later document failure does
            // not register the organization a second time.
            val registration = registered.value ?: api.registerOrganization(request).also { registered.value = it }
            drafts.forEach { draft ->
                val link = api.uploadDocument(context.contentResolver, draft.fileUri!!, draft.fileName, draft.documentType, draft.documentNumber)
                api.linkOrganizationDocument(
                    registration.id,
                    OrganizationRegistrationDocumentLinkRequest(
                        documentType = draft.documentType,
                        documentUrl = link.documentUrl,
                        filename = link.filename,
                        fileSize = link.fileSize,
                        contentType = link.contentType,
                        documentNumber = draft.documentNumber.ifBlank { null },
                        expiryDate = draft.expiryDate.ifBlank { null },
                    ),
                )
                // A draft counts as linked only after both its upload and its link succeed. A
                // failure between the two means the file is uploaded again on retry.
                linkedDocs += draft
            }
            // The caller hears of the registration only after every chosen document has been
            // linked.
            onSubmitted(registration)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it ends the coroutine instead of showing as an
            // error.
            throw e
        } catch (e: Exception) {
            // The exception's message is shown when it has one, and otherwise a generic retry
            // message.
            errorMessage.value = e.message ?: context.getString(R.string.error_generic_try_again)
        } finally {
            // finally re-enables the button after success, failure or cancellation.
            isSubmitting.value = false
        }
    }
}
