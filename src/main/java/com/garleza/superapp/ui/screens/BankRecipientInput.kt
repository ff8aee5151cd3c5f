/*
 * Holds a bank transfer recipient, where accountNumber, destinationType and displayLabel are
 * required and the other fields may be null.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.NpsDestinationType

internal data class BankRecipientInput(
    val participantId: String?,
    val participantCode: String?,
    val destinationType: NpsDestinationType,
    val participantName: String?,
    val accountNumber: String,
    val beneficiaryName: String?,
    val displayLabel: String,
) {
    /**
     * Reads participantCode on every access, so the two always match.
     */
    val bankCode: String?
        get() = participantCode
}
