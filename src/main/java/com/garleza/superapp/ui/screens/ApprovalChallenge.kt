/*
 * Approval prompt content: title, subtitle, optional amount, fields to verify, an optional code
 * label and label-value detail rows.
 */
package com.garleza.superapp.ui.screens

internal data class ApprovalChallenge(
    val title: String,
    val subtitle: String,
    val amountValue: String? = null,
    val amountLabel: String? = null,
    val verificationFields: List<ApprovalField> = emptyList(),
    val challengeCodeLabel: String? = null,
    val detailRows: List<Pair<String, String>> = emptyList()
)
