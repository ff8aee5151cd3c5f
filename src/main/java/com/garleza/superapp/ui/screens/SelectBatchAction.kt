/*
 * When invoked, makes the given approval batch the current selection, replacing any earlier one.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.business.BusinessApprovalBatch

internal class SelectBatchAction(
    private val approval: BusinessApprovalBatch,
    private val selectedBatch: MutableState<BusinessApprovalBatch?>,
) : () -> Unit {

    override fun invoke() {
        selectedBatch.value = approval
    }
}
