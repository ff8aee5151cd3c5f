package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import com.garleza.superapp.api.NpsDestinationValidationError
import com.garleza.superapp.api.NpsParticipantView
import com.garleza.superapp.api.validateNpsDestination
import com.garleza.superapp.customer.CustomerDashboardRepository

/**
 * Mobile-to-bank (NPS): the bank or mobile-money participant from the directory, the destination
 * account (checked against the participant as it is typed), the beneficiary, amount, reference and
 * PIN; the transfer goes out through [submit] with the chosen destination in [bankTarget].
 */
@Composable
internal fun MobileToBankScreen(
    pay: PayTabState,
    dashboardRepository: CustomerDashboardRepository,
    bankTarget: MutableState<BankRecipientInput?>,
    submit: PaymentSubmitAction,
) {
    val participants = remember { mutableStateOf<List<NpsParticipantView>?>(null) }
    val directoryFailed = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<NpsParticipantView?>(null) }
    val search = remember { mutableStateOf("") }
    val account = remember { mutableStateOf("") }
    val beneficiary = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val reference = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    val busy = pay.paymentSubmitting.value
    LaunchedEffect(dashboardRepository) {
        runCatching { dashboardRepository.listNpsParticipants() }
            .onSuccess { participants.value = it }
            .onFailure { directoryFailed.value = true }
    }
    Text(stringResource(R.string.payment_flow_mobile_to_bank_helper), style = MaterialTheme.typography.bodyMedium)
    val participant = selected.value
    if (participant == null) {
        val list = participants.value
        when {
            directoryFailed.value -> Text(stringResource(R.string.payment_participant_directory_error))
            list == null -> Text(stringResource(R.string.payment_participant_directory_loading))
            list.isEmpty() -> Text(stringResource(R.string.payment_participant_directory_empty))
        }
        OutlinedTextField(
            value = search.value,
            onValueChange = { search.value = it },
            label = { Text(stringResource(R.string.payment_participant_search_label)) },
            modifier = Modifier.fillMaxWidth(),
        )
        list.orEmpty()
            .filter { search.value.isBlank() || "${it.name} ${it.participantCode}".contains(search.value.trim(), ignoreCase = true) }
            .forEach { row ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                        .clickable(enabled = row.transferAvailable) { selected.value = row; account.value = "" },
                ) { ParticipantRow(row) }
            }
        return
    }
    Text(stringResource(R.string.payment_selected_participant_hint, participant.name), style = MaterialTheme.typography.titleSmall)
    TextButton(onClick = { selected.value = null }, enabled = !busy) { Text(stringResource(R.string.action_back)) }
    val validation = validateNpsDestination(participant, account.value)
    val error = validation.error?.takeIf { account.value.isNotEmpty() }
    OutlinedTextField(
        value = account.value,
        onValueChange = onDestinationAccountChange(participant, account),
        label = { PaymentAccountLabel(participant) },
        isError = error != null,
        supportingText = error?.let { { Text(stringResource(destinationErrorRes(it))) } },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = beneficiary.value,
        onValueChange = { beneficiary.value = it },
        label = { Text(stringResource(R.string.payment_beneficiary_name_label)) },
        supportingText = { Text(stringResource(R.string.payment_beneficiary_name_helper)) },
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = it },
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = reference.value,
        onValueChange = ReferenceChangeAction(reference),
        label = { Text(stringResource(R.string.payment_reference_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    TransactionPinSubmit(
        pin,
        !busy && validation.valid && beneficiary.value.isNotBlank(),
        {
            bankTarget.value = BankRecipientInput(
                participantId = participant.participantId,
                participantCode = participant.participantCode,
                destinationType = participant.destinationType,
                participantName = participant.name,
                accountNumber = validation.normalized,
                beneficiaryName = beneficiary.value.trim().takeIf { it.isNotBlank() },
                displayLabel = "${participant.name} · ${validation.normalized}",
            )
            submit(validation.normalized, amount.value, reference.value, null, pin.value, null, null)
        },
        Modifier.fillMaxWidth().padding(top = 12.dp),
    ) { Text(stringResource(if (busy) R.string.action_processing else R.string.payment_flow_mobile_to_bank_cta)) }
}

private fun destinationErrorRes(error: NpsDestinationValidationError): Int = when (error) {
    NpsDestinationValidationError.REQUIRED -> R.string.payment_invalid_bank_account
    NpsDestinationValidationError.DIGITS_ONLY -> R.string.payment_destination_digits_error
    NpsDestinationValidationError.LENGTH -> R.string.payment_destination_length_error
    NpsDestinationValidationError.PREFIX -> R.string.payment_destination_prefix_error
    NpsDestinationValidationError.UNAVAILABLE -> R.string.payment_participant_unavailable
}
