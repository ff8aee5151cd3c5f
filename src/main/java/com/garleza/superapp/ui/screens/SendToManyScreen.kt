package com.garleza.superapp.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import java.math.BigDecimal
import java.util.UUID

/** Appends an empty recipient row with a fresh id. */
internal fun addDraft(drafts: SnapshotStateList<SendMoneyBatchRecipientDraft>) {
    drafts.add(SendMoneyBatchRecipientDraft(id = UUID.randomUUID().toString()))
}

/**
 * Send to many: two or more recipients, typed or picked from the contacts, each with an amount,
 * one reference for all and the transaction PIN; the total is shown as it is typed.
 */
@Composable
internal fun SendToManyScreen(
    pay: PayTabState,
    currency: String?,
    bulkSend: AppShellBulkSendMoneyCallback,
    onSingleSend: () -> Unit,
) {
    val context = LocalContext.current
    val drafts = remember { mutableStateListOf<SendMoneyBatchRecipientDraft>().also { addDraft(it); addDraft(it) } }
    val pendingContactIndex = remember { mutableStateOf<Int?>(null) }
    val reference = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    val busy = pay.paymentSubmitting.value
    val contactPicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val index = pendingContactIndex.value
        pendingContactIndex.value = null
        val contact = readPickedPhoneContact(context, result)
        if (index != null && contact != null && index in drafts.indices) {
            drafts[index] = drafts[index].copy(recipient = contact.phoneNumber, label = contact.displayName)
        }
    }
    Text(stringResource(R.string.send_money_bulk_helper), style = MaterialTheme.typography.bodyMedium)
    drafts.forEachIndexed { index, draft ->
        Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            SendMoneyBatchRecipientContent(draft, index, drafts, busy, contactPicker, pendingContactIndex)
        }
    }
    TextButton(onClick = AddDraftAction(drafts), enabled = !busy) { Text(stringResource(R.string.send_money_bulk_add_recipient)) }
    OutlinedTextField(
        value = reference.value,
        onValueChange = ReferenceChangeAction(reference),
        label = { Text(stringResource(R.string.payment_reference_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    val total = drafts.mapNotNull { normalizePaymentAmount(it.amount)?.toBigDecimal() }.fold(BigDecimal.ZERO, BigDecimal::add)
    Text(stringResource(R.string.send_money_bulk_total_amount, money(total.toPlainString(), currency)), style = MaterialTheme.typography.titleMedium)
    Text(stringResource(R.string.send_money_bulk_fee_notice), style = MaterialTheme.typography.bodySmall)
    TransactionPinSubmit(
        pin, !busy, { bulkSend(drafts.map { SendMoneyBatchEntry(it.recipient, it.amount, it.label) }, reference.value, pin.value) },
        Modifier.fillMaxWidth().padding(top = 12.dp),
    ) { Text(stringResource(if (busy) R.string.action_processing else R.string.send_money_bulk_send_action)) }
    TextButton(onClick = onSingleSend, enabled = !busy) { Text(stringResource(R.string.payment_flow_send_money_title)) }
}
