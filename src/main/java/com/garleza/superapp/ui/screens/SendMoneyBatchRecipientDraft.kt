package com.garleza.superapp.ui.screens

/**
 * Only id is required; recipient and amount start empty, so a blank draft needs just an id.
 */
internal data class SendMoneyBatchRecipientDraft(
    val id: String,
    val recipient: String = "",
    val amount: String = "",
    val label: String? = null,
) {
    /** The typed or picked recipient as the number it will be paid at, or null while it is not a valid one. */
    val normalizedRecipient: String?
        get() = parseSendMoneyRecipientInput(recipient)?.displayRecipient
}
