package com.garleza.superapp.ui.screens

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import com.garleza.superapp.api.CustomerRegistrationRequest
import com.garleza.superapp.api.PublicOnboardingApiClient
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Self-registration of a customer: personal details and KYC documents, sent to the public
 * onboarding service. [onFinished] gets the reference the service gave the registration.
 */
@Composable
fun CustomerRegistrationScreen(
    apiBaseUrl: String,
    title: String,
    onBack: () -> Unit,
    onFinished: (reference: String?) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val api = remember(apiBaseUrl) { PublicOnboardingApiClient(apiBaseUrl) }
    val firstName = remember { mutableStateOf("") }
    val fullName = remember { mutableStateOf("") }
    val lastName = remember(calculation = LastNameState)
    val phoneNumber = remember(calculation = PhoneNumberState)
    val email = remember { mutableStateOf("") }
    val nationalId = remember(calculation = NationalIdState)
    val dateOfBirth = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val gender = remember { mutableStateOf("") }
    val wealthSource = remember { mutableStateOf("") }
    val kycDocumentType = remember(calculation = KycDocumentTypeState)
    val documentDrafts = remember { mutableStateListOf(DocumentDraft(kycDocumentType.value)) }
    val uploadingDraftIndex = remember { mutableStateOf(-1) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    val kycLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val idx = uploadingDraftIndex.value
        if (uri != null && idx in documentDrafts.indices) {
            DocumentUpdateListener(documentDrafts, idx)(documentDrafts[idx].copy(fileUri = uri, fileName = documentFileName(context, uri)))
        }
    }
    RegistrationFormScaffold(title = title, onBack = onBack) {
        Text(stringResource(R.string.register_customer_intro_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            stringResource(R.string.register_customer_intro_body),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.74f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            CustomerRegistrationScreenContent(firstName, fullName, lastName, phoneNumber, email, nationalId, dateOfBirth, address, gender, wealthSource)
        }
        Card(modifier = Modifier.fillMaxWidth()) {
            CustomerRegistrationKycDocuments(MaterialTheme.colorScheme, documentDrafts, kycLauncher, uploadingDraftIndex)
        }
        RegistrationFormFooter(errorMessage.value, isSubmitting.value) {
            submitCustomerRegistration(
                scope, context, api, errorMessage, isSubmitting, documentDrafts, onFinished,
                CustomerRegistrationForm(fullName.value, firstName.value, lastName.value, phoneNumber.value, email.value,
                    nationalId.value, dateOfBirth.value, address.value, gender.value, wealthSource.value),
            )
        }
    }
}

/** The customer form's values as typed, in the request's field names. */
internal data class CustomerRegistrationForm(
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val email: String,
    val nationalId: String,
    val dateOfBirth: String,
    val address: String,
    val gender: String,
    val wealthSource: String,
)

/**
 * The request for [form], or the id of the message refusing it: the full name, phone number and
 * email are required, and the phone must be an Eswatini mobile number (sent in +268 form).
 */
internal fun customerRegistrationRequest(form: CustomerRegistrationForm): Pair<CustomerRegistrationRequest?, Int?> {
    if (form.fullName.isBlank() || form.phoneNumber.isBlank() || form.email.isBlank()) {
        return null to R.string.register_error_required_customer
    }
    val phone = normalizeEswatiniMobileNumber(form.phoneNumber.trim()) ?: return null to R.string.register_error_invalid_eswatini_mobile
    return CustomerRegistrationRequest(
        fullName = form.fullName.trim(),
        firstName = form.firstName.trim().ifBlank { null },
        lastName = form.lastName.trim().ifBlank { null },
        phoneNumber = phone,
        email = form.email.trim(),
        nationalId = form.nationalId.trim().ifBlank { null },
        dateOfBirth = form.dateOfBirth.trim().ifBlank { null },
        address = form.address.trim().ifBlank { null },
        gender = form.gender.ifBlank { null },
        wealthSource = form.wealthSource.ifBlank { null },
    ) to null
}

/** Uploads the drafts that have a file, then registers the customer with links to them. */
private fun submitCustomerRegistration(
    scope: CoroutineScope,
    context: Context,
    api: PublicOnboardingApiClient,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    drafts: SnapshotStateList<DocumentDraft>,
    onFinished: (String?) -> Unit,
    form: CustomerRegistrationForm,
) {
    if (isSubmitting.value) return
    val (request, refusal) = customerRegistrationRequest(form)
    errorMessage.value = refusal?.let(context::getString)
    if (request == null) return
    isSubmitting.value = true
    scope.launch {
        try {
            val documents = drafts.filter { it.fileUri != null }.map { draft ->
                api.uploadDocument(context.contentResolver, draft.fileUri!!, draft.fileName, draft.documentType, draft.documentNumber)
            }
            val response = api.registerCustomer(request.copy(documents = documents.ifEmpty { null }))
            onFinished(response.registration?.customerId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorMessage.value = e.message ?: context.getString(R.string.error_generic_try_again)
        } finally {
            isSubmitting.value = false
        }
    }
}

/** The name a picked file shows under: the provider's display name, else the uri's last segment. */
internal fun documentFileName(context: Context, uri: Uri): String? =
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment

/** A registration form's frame: a top bar with the title and back, and a scrolling column. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegistrationFormScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}

/** The error of the last attempt, if any, and the customer form's submit button. */
@Composable
private fun RegistrationFormFooter(error: String?, isSubmitting: Boolean, onSubmit: () -> Unit) {
    if (error != null) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
    Button(onClick = onSubmit, enabled = !isSubmitting, modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(if (isSubmitting) R.string.action_processing else R.string.register_submit_registration),
            fontWeight = FontWeight.SemiBold,
        )
    }
}
