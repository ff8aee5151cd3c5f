/*
 * Opens the contribution form for one campaign by selecting it and blanking the amount and note,
 * so text typed for an earlier campaign does not carry over.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ContributionCampaignView

internal class ResetContributionForm(
    private val campaign: ContributionCampaignView,
    private val selectedCampaign: MutableState<ContributionCampaignView?>,
    private val amount: MutableState<String>,
    private val note: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCampaign.value = campaign
        amount.value = ""
        note.value = ""
    }
}
