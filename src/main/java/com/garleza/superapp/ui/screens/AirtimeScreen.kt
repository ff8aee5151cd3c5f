/*
 * Builds the purchase form for airtime, data bundles and no-frills bundles, and hands the finished
 * order to onConfirm. Every choice lives in a remembered holder: the product type and the
 * recipient mode are stored as enum names, and the network and the bundle are stored as codes. On
 * each composition these are resolved back into an enum entry, a provider and a bundle. The chip
 * rows and text fields only write to these holders through the click and change handlers. The
 * submit button reads the holders again to build the confirm action, so the order sent is whatever
 * the holders contain at the moment of the tap.
 */
package com.garleza.superapp.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/** The networks airtime and bundles are bought from; the first is preselected. */
internal val serviceProviderAirtimeNetwork = AirtimeProviderOption("MTN", "MTN", Color(0xFFFFCB05), Color.Black)
/**
 * The chips are drawn in this order. The first entry is also the fallback provider whenever the
 * stored provider code matches no entry.
 */
internal val airtimeProviders = listOf(
    serviceProviderAirtimeNetwork,
    AirtimeProviderOption("ESWM", "Eswatini Mobile", Color(0xFF0B5FA5)),
)

/** The data bundles on sale, per network. */
internal val airtimeBundles = listOf(
    AirtimeBundleOption("MTN-DATA-250MB", "MTN", "250 MB daily", "250 MB", "10.00", "1 day"),
    AirtimeBundleOption("MTN-DATA-1GB", "MTN", "1 GB monthly", "1 GB", "49.00", "30 days"),
    AirtimeBundleOption("ESWM-DATA-2GB", "ESWM", "2 GB monthly", "2 GB", "89.00", "30 days", promoLabel = "Best value"),
)

/**
 * A chip counts as selected when normalizePaymentAmount gives the same result for both the typed
 * amount and the chip's value. The two raw strings are never compared directly.
 */
private val noFrillsPresetAmounts = listOf("5", "10", "20", "50")

/**
 * Airtime, data and no-frills bundles: the product, the network, the recipient (the customer's
 * own number, or another typed or picked from the contacts), the amount (a bundle's price for
 * data, a quick pick for no-frills) and the PIN.
 */
@Composable
internal fun AirtimeScreen(pay: PayTabState, currency: String?, selfPhone: String?, onConfirm: AirtimePurchaseSubmitter) {
    // The context is used only by the contact picker's result callback, to read the contact that
    // was picked.
    val context = LocalContext.current
    // The keyboard controller and the focus manager are passed to every click and confirm handler
    // below.
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    // Each holder comes from its own factory. The variant and the recipient mode are kept as entry
    // names, not as enum values.
    val amount = remember { purchaseAmountState() }
    val reference = remember { purchaseReferenceState() }
    val bundleCode = remember { purchaseSelectedBundleCodeState() }
    val contactName = remember { purchaseSelectedContactNameState() }
    val providerCode = remember { purchaseSelectedProviderCodeState() }
    val variantName = remember { purchaseSelectedVariantNameState() }
    val recipientModeName = remember { purchaseRecipientModeNameState() }
    val pin = remember { purchaseTransactionPinState() }
    // The typed or picked number for another recipient is kept only in this composition's
    // remember.
    val otherNumber = remember { mutableStateOf("") }
    // While a payment is being submitted, the bundle cards, the contact picker and the submit
    // button are disabled.
    val busy = pay.paymentSubmitting.value
    // valueOf throws if the stored name is not an entry name. The variant holder must therefore
    // only ever hold names taken from AirtimePurchaseVariant.
    val variant = AirtimePurchaseVariant.valueOf(variantName.value)
    val mode = AirtimeRecipientMode.valueOf(recipientModeName.value)
    // If the stored code matches no network, the first network is used. The holder itself is left
    // unchanged.
    val provider = airtimeProviders.firstOrNull { it.code == providerCode.value } ?: serviceProviderAirtimeNetwork
    // A bundle is selected only when its code and its network both match. For example, a stored
    // "MTN-DATA-1GB" while ESWM is chosen gives null, so no card is highlighted and a DATA
    // purchase cannot be submitted.
    val selectedBundle = airtimeBundles.firstOrNull { it.code == bundleCode.value && it.providerCode == provider.code }
    // If no contact can be read from the result, both fields are left as they were. A contact
    // without a display name clears the name shown.
    val contactPicker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        readPickedPhoneContact(context, result)?.let {
            otherNumber.value = it.phoneNumber
            contactName.value = it.displayName.orEmpty()
        }
    }
    Text(stringResource(R.string.payment_flow_buy_airtime_helper), style = MaterialTheme.typography.bodyMedium)
    // Each chip's handler is built from the variant's entry and the variant-name holder.
    ChipRow(AirtimePurchaseVariant.entries, { it == variant }, { stringResource(it.labelRes) }) {
        AirtimeVariantClickAction(keyboard, focus, it, variantName)
    }
    Text(stringResource(R.string.payment_airtime_network_title), style = MaterialTheme.typography.titleSmall)
    // Chips are compared against the resolved provider, so the fallback network shows as selected
    // even when the stored code is unknown.
    ChipRow(airtimeProviders, { it == provider }, { it.label }) { ProviderSelectClick(keyboard, focus, it, providerCode) }
    Text(stringResource(R.string.payment_airtime_recipient_mode_title), style = MaterialTheme.typography.titleSmall)
    ChipRow(AirtimeRecipientMode.entries, { it == mode }, { stringResource(it.labelRes) }) {
        AirtimeRecipientModeAction(keyboard, focus, it, recipientModeName)
    }
    // In OTHER mode, typing a number by hand clears any contact name, so the hint never shows a
    // contact's name against a number that was edited.
    if (mode == AirtimeRecipientMode.OTHER) {
        OutlinedTextField(
            value = otherNumber.value,
            onValueChange = { otherNumber.value = it; contactName.value = "" },
            label = { Text(stringResource(R.string.payment_recipient_label_airtime)) },
            trailingIcon = { ContactPickerButton(mode, busy, keyboard, focus, contactPicker) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // The hint is told only whether the customer's own number is known, together with the
    // contact-name holder.
    RecipientHint(mode, selfPhone != null, contactName)
    when (variant) {
        AirtimePurchaseVariant.DATA -> {
            Text(stringResource(R.string.payment_airtime_bundle_title), style = MaterialTheme.typography.titleSmall)
            // Only the chosen network's bundles are listed. The selected card is filled with that
            // network's accent colour.
            airtimeBundles.filter { it.providerCode == provider.code }.forEach { bundle ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                        .clickable(enabled = !busy, onClick = BundleSelectClick(keyboard, focus, bundle, bundleCode, amount, reference)),
                    colors = if (bundle == selectedBundle) CardDefaults.cardColors(containerColor = provider.accentColor) else CardDefaults.cardColors(),
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(bundle.bundleName, style = MaterialTheme.typography.titleSmall)
                        // listOfNotNull drops any null parts, such as a missing promo label,
                        // before the rest are joined. For example, "250 MB · 1 day · <price>".
                        Text(listOfNotNull(bundle.dataLabel, bundle.validityLabel, money(bundle.price, currency), bundle.promoLabel).joinToString(" · "))
                    }
                }
            }
        }
        AirtimePurchaseVariant.NO_FRILLS -> {
            Text(stringResource(R.string.payment_airtime_no_frills_quick_pick), style = MaterialTheme.typography.titleSmall)
            // The label is read here, during composition, because stringResource cannot be called
            // from inside the click lambda.
            val referenceLabel = stringResource(R.string.payment_airtime_no_frills_title)
            ChipRow(noFrillsPresetAmounts, { normalizePaymentAmount(amount.value) == normalizePaymentAmount(it) }, { it }) {
                PresetAmountClick(keyboard, focus, it, referenceLabel, amount, reference)
            }
        }
        else -> Unit
    }
    AirtimeVariantHint(variant, selectedBundle)
    // The change handler is given the variant and the bundle-code holder, as well as the amount
    // holder.
    OutlinedTextField(
        value = amount.value,
        onValueChange = AmountChangeHandler(variant, amount, bundleCode),
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = reference.value,
        onValueChange = AirtimeReferenceChangeHandler(reference),
        label = { Text(stringResource(R.string.payment_reference_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    // In SELF mode with no known phone number, the recipient is an empty string.
    val recipient = if (mode == AirtimeRecipientMode.SELF) selfPhone.orEmpty() else otherNumber.value
    // Submit is allowed when nothing is in progress, and, for DATA only, when a bundle on the
    // current network is selected.
    TransactionPinSubmit(
        pin, !busy && (variant != AirtimePurchaseVariant.DATA || selectedBundle != null),
        AirtimeConfirmAction(keyboard, focus, onConfirm, variant, recipient, provider, amount, reference, pin),
        Modifier.fillMaxWidth().padding(top = 12.dp), AirtimePinInputHandler(pin),
    ) { AirtimeSubmitLabel(busy, variant) }
}

/** A row of choice chips, one per option, the selected one marked. */
@Composable
private fun <T> ChipRow(options: List<T>, selected: (T) -> Boolean, label: @Composable (T) -> String, onClick: (T) -> () -> Unit) {
    // onClick is called during composition, once per option, to build that chip's own click
    // handler.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(selected = selected(option), onClick = onClick(option), label = { Text(label(option)) })
        }
    }
}
