/*
 * Renders the body of one campaign card inside a column: raised and target amounts, a progress
 * bar, up to three recent contributions, and a row with Contribute and History buttons. The form,
 * history and error state holders are not read here. They go to the button click objects, so the
 * screen that owns those states sees whatever the clicks write. The repository and coroutine scope
 * are passed through for the history load.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.api.ContributionView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope

// Card body for one campaign: totals, progress, latest contributions and the action buttons.
@Composable
internal fun ColumnScope.ContributionItemCardContent(
        campaign: ContributionCampaignView,
        progress: Float,
        selectedCampaign: MutableState<ContributionCampaignView?>,
        amount: MutableState<String>,
        note: MutableState<String>,
        scope: CoroutineScope,
        historyCampaign: MutableState<ContributionCampaignView?>,
        historyLoading: MutableState<Boolean>,
        contributionHistory: MutableState<List<ContributionView>>,
        dashboardRepository: CustomerDashboardRepository,
        error: MutableState<String?>,
) {
    // Both totals use the campaign's currency, and the recent contribution rows fall back to it
    // when their own currency is null.
    MetricRow(
            "Raised",
            money(
                    campaign.balance,
                    campaign.currency
            )
    )
    MetricRow(
            "Target",
            money(
                    campaign.targetAmount,
                    campaign.currency
            )
    )
    // The provider lambda is remembered per progress value, so a new one is created only when
    // progress changes and the indicator reads the captured number.
    val progressValue = remember(progress) { { progress } }
    LinearProgressIndicator(
            progress = progressValue,
            modifier = Modifier.fillMaxWidth()
    )
    // Only the three most recent contributions are shown on the card.
    campaign.recentContributions?.take(3)?.forEach { contribution ->
        MetricRow(
                contribution.contributorName ?: "Recent contribution",
                money(
                        contribution.amount,
                        contribution.currency ?: campaign.currency
                )
        )
    }
    // History is disabled for a campaign whose id is null or blank, while Contribute stays enabled
    // in every case.
    Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The click handler is built from this campaign plus the selected-campaign, amount and
        // note state, so opening the form targets the card it sits on.
        TextButton(onClick = ResetContributionForm(campaign, selectedCampaign, amount, note)) {
            Text("Contribute")
        }
        // The history campaign is set at once and the previous campaign's rows are cleared
        // before the load completes.
        TextButton(
                onClick = ContributionHistoryLauncher(campaign, scope, historyCampaign, historyLoading, contributionHistory, dashboardRepository, error),
                enabled = !campaign.id.isNullOrBlank()
        ) {
            Text("History")
        }
    }
}
