/*
 * Renders the body of one savings goal card inside the caller's Column. It shows the saved and
 * target amounts, the auto-save state and a progress bar, then offers Deposit, History and Close
 * actions. The caller owns every MutableState passed in, and this code only writes to them, so the
 * deposit form and history view appear only when the caller reacts to depositGoalState and
 * historyGoalState. History and Close pass the repository and the loading, error, message and
 * goals holders to openGoalHistory and closeSavingsGoal, called on scope.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garleza.superapp.api.SavingsGoalActivityView
import com.garleza.superapp.api.SavingsGoalView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.SavingsGoalItemContent(
    goal: SavingsGoalView,
    progress: Float,
    depositAmountState: MutableState<String>,
    depositReferenceState: MutableState<String>,
    depositGoalState: MutableState<SavingsGoalView?>,
    scope: CoroutineScope,
    historyGoalState: MutableState<SavingsGoalView?>,
    historyLoadingState: MutableState<Boolean>,
    goalActivitiesState: MutableState<List<SavingsGoalActivityView>>,
    dashboardRepository: CustomerDashboardRepository,
    errorState: MutableState<String?>,
    messageState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    goalsState: MutableState<List<SavingsGoalView>>,
) {
    MetricRow(label = "Saved", value = money(goal.currentAmount, goal.currency))
    MetricRow(label = "Target", value = money(goal.targetAmount, goal.currency))
    // The comparison with true makes a null autoSaveEnabled read as Disabled.
    MetricRow(label = "Auto-save", value = if (goal.autoSaveEnabled == true) "Enabled" else "Disabled")
    // Keying remember on progress creates a new lambda only when the value changes; progress is
    // passed through without clamping.
    LinearProgressIndicator(
        progress = remember<() -> Float>(progress) { { progress } },
        modifier = Modifier.fillMaxWidth(),
    )
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Resets the deposit form and opens it for this goal
            TextButton(onClick = remember(goal, depositAmountState, depositReferenceState) {
                {
                    depositAmountState.value = ""
                    depositReferenceState.value = ""
                    depositGoalState.value = goal
                }
            }) {
                Text("Deposit")
            }
            // History and Close are disabled when goal.id is null, empty or whitespace-only, while
            // Deposit stays enabled either way.
            TextButton(
                enabled = !goal.id.isNullOrBlank(),
                onClick = { scope.openGoalHistory(goal, historyGoalState, historyLoadingState, goalActivitiesState, dashboardRepository, errorState) },
            ) {
                Text("History")
            }
        }
        TextButton(
            enabled = !goal.id.isNullOrBlank(),
            onClick = { scope.closeSavingsGoal(goal, dashboardRepository, messageState, loadingState, errorState, goalsState) },
        ) {
            // The status check ignores case, so "closed" also shows "Closed", yet the button stays
            // enabled whenever the goal has an id.
            Text(if (goal.status.equals("CLOSED", ignoreCase = true)) "Closed" else "Close")
        }
    }
}
