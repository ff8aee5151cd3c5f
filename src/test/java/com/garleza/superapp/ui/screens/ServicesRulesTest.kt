/*
 * Tests the rules under the services screens by calling their helpers directly on Compose state
 * against the stub back end. It covers savings progress and what a refused deposit, a failed
 * refresh and a history launch leave in that state. coroutineScope blocks until the work the
 * helpers launch has finished, so the assertions see the final state. A scope that is already
 * cancelled shows only what changes at once.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.api.ContributionView
import com.garleza.superapp.api.SavingsGoalView
import com.garleza.superapp.customerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the services jobs: savings progress, and what a refused or failed call leaves. */
@RunWith(RobolectricTestRunner::class)
class ServicesRulesTest {
    @get:Rule val stubs = StubServersRule()

    @Test
    fun savingsProgressIsTheSavedShareOfATargetAboveZero() {
        // Worked: 1200 / 5000 = 0.24; above the target clamps to 1, while a negative amount, a
        // zero target, null or text that is not a number gives 0.
        assertEquals(0.24f, goalProgress("1200.00", "5000.00"), 0.0001f)
        assertEquals(1f, goalProgress("6000", "5000"), 0f)
        assertEquals(0f, goalProgress("-5", "5000"), 0f)
        assertEquals(0f, goalProgress("100", "0"), 0f)
        assertEquals(0f, goalProgress(null, "5000"), 0f)
        assertEquals(0f, goalProgress("100", "a lot"), 0f)
    }

    @Test
    fun aRefusedDepositKeepsTheFormOpenAndMovesNothing() = runBlocking<Unit> {
        val repo = customerRepository("thandi")
        // Pausing goal-1 on the server makes the deposit below be refused.
        val goal = repo.pauseSavingsGoal("goal-1")
        val amount = mutableStateOf("100")
        val depositGoal = mutableStateOf<SavingsGoalView?>(goal)
        val message = mutableStateOf<String?>(null)
        val error = mutableStateOf<String?>(null)
        val goals = mutableStateOf(listOf(goal))
        coroutineScope {
            SavingsGoalDepositAction(
                repo, goal, amount, mutableStateOf("7001"), mutableStateOf(""), message, depositGoal, this, mutableStateOf(false), error, goals,
            ).invoke(this)
        }
        // The refusal leaves only an error: no message, the deposit dialog still on the same goal,
        // the amount kept and the stored balance unchanged.
        assertEquals("This savings goal is closed.", error.value)
        assertNull(message.value)
        assertEquals(goal, depositGoal.value)
        assertEquals("100", amount.value)
        assertEquals("1200.00", repo.listSavingsGoals().single().currentAmount)
    }

    @Test
    fun aFailedRefreshKeepsTheListShownAndSaysWhy() = runBlocking<Unit> {
        val shown = listOf(SavingsGoalView(id = "goal-1", name = "Emergency fund"))
        val goals = mutableStateOf(shown)
        val loading = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        // "nobody" gives a repository whose load fails here, which drives the error path.
        coroutineScope { refreshSavingsGoals(this, loading, error, customerRepository("nobody"), goals) }
        assertEquals(shown, goals.value)
        assertNotNull(error.value)
        // loading is reset even though the call failed.
        assertEquals(false, loading.value)
    }

    @Test
    fun openingACampaignsHistoryDropsThePreviousCampaignsRowsAtOnce() {
        val previous = listOf(ContributionView(id = "r1", amount = "50.00"))
        val history = mutableStateOf(previous)
        val historyCampaign = mutableStateOf<ContributionCampaignView?>(null)
        val loading = mutableStateOf(false)
        val campaign = ContributionCampaignView(id = "camp-2", title = "School library books")
        // A scope that runs nothing: what the tap changes before the load answers.
        val idle = CoroutineScope(Job().apply { cancel() })
        ContributionHistoryLauncher(campaign, idle, historyCampaign, loading, history, customerRepository("thandi"), mutableStateOf(null))()
        assertEquals(campaign, historyCampaign.value)
        assertTrue(history.value.isEmpty())
        assertTrue(loading.value)
    }
}
