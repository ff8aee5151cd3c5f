/*
 * Shared set-up for the screen and rule tests. Clients and repositories talk to the core API stub
 * with an unsigned token naming the user. composeRules wraps the stubs around a set-up step, and
 * that step around the compose rule, so the activity or content starts only after both. Two
 * extensions compose AppShell or PayTab directly, with step-up callbacks that approve at once.
 */
package com.garleza.superapp

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import com.garleza.stubs.json
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.screens.AppShell
import com.garleza.superapp.ui.screens.AppTab
import com.garleza.superapp.ui.screens.GuideStates
import com.garleza.superapp.ui.screens.GuideStepLists
import com.garleza.superapp.ui.screens.PayRoute
import com.garleza.superapp.ui.screens.PayTab
import com.garleza.superapp.ui.screens.PayTabState
import com.garleza.superapp.ui.screens.PaymentFlowPrefill
import com.garleza.superapp.ui.screens.ShellNavigation
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

// The set-up the screen and rule tests share: their rule chain, the core API stand-in's clients, the shell and pay tab they compose.

internal const val CORE_API = "https://api.test.platform.example/api/v1"

/** The core API stand-in's bearer token for [user]. */
internal fun stubToken(user: String): suspend () -> String = { StubJwt.unsigned(json("preferred_username" to user)) }

/**
 * Each call builds a new client, and its token lambda makes a fresh unsigned token whenever it is
 * invoked.
 */
internal fun coreApi(user: String) = CoreApiClient(CORE_API, stubToken(user))

internal fun customerRepository(user: String) = CustomerDashboardRepository(coreApi(user))

/**
 * [compose] inside the stand-ins (none unless [stubs]), [setUp] run before it; by default that registers the
 * compose rule's host activity, which the app's manifest doesn't declare.
 */
internal fun composeRules(compose: TestRule, stubs: Boolean = true, setUp: () -> Unit = ::registerComposeHost): RuleChain =
    (if (stubs) RuleChain.outerRule(StubServersRule()) else RuleChain.emptyRuleChain())
        .around(object : ExternalResource() { override fun before() = setUp() }).around(compose)

/**
 * The default set-up for composeRules, so it runs before the compose rule launches its host
 * activity.
 */
private fun registerComposeHost() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // Registers the host with Robolectric's package manager; the "IfNotPresent" check makes repeat
    // calls harmless.
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
}

/** AppShell as a business build composes it, signed in as sipho (organization admin), step-up approved at once. */
internal fun ComposeContentTestRule.businessShell(repo: BusinessDashboardRepository) {
    // Ignores the first argument and calls onApproved at once, so no step-up prompt is ever shown.
    val approve: (String, () -> Unit) -> Unit = { _, onApproved -> onApproved() }
    setContent {
        MaterialTheme {
            // Arguments are positional and follow AppShell's parameter order; if that order
            // changes, lambdas or nulls of the same type can shift without a compile error.
            AppShell(
                repo, false, {}, false, {}, null, {}, null, {}, {}, emptyList(), {}, {}, repo,
                approve, approve, "Sipho", "sipho", "SN", null, CORE_API, { null }, false, false,
                listOf(WorkspaceRole.ORGANIZATION), WorkspaceRole.ORGANIZATION, true, {},
                NoOpAnalyticsTracker, AppSecuritySettings(true, false), {}, { null }, {}, { null }, AppThemeMode.SYSTEM, {},
                approve, {}, {}, setOf("ROLE_ORG_ADMIN"),
            )
        }
    }
}

/** The pay tab on [route] as thandi ([repo]), step-up approved at once; [state] is handed the tab's state. */
internal fun ComposeContentTestRule.payTab(
    route: PayRoute, repo: CustomerDashboardRepository, notice: MutableState<String?>, state: (PayTabState) -> Unit,
) {
    // Loaded once, blocking, before composition; the refresh callback below reloads it into the
    // same state.
    val dashboard = mutableStateOf<CustomerDashboard?>(runBlocking { repo.loadCore() })
    setContent {
        val context = LocalContext.current
        // remember keeps one state across recompositions, while also hands it to the test on every
        // composition.
        val pay = remember { PayTabState(context) }.also(state)
        // Positional like AppShell's call; the navigation is fixed to the Pay tab on the given
        // route with empty guide steps.
        PayTab(
            pay, remember { mutableStateOf(PaymentFlowPrefill()) },
            remember { P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, "single"), "P2P") }, repo, NoOpAnalyticsTracker,
            AppSecuritySettings(hasServicePin = true, biometricUnlockEnabled = false), { _, ok -> ok() }, { _, ok -> ok() },
            {}, { _, _, _ -> dashboard.value = repo.loadCore() }, CORE_API, "thandi",
            true, true, false, false, rememberCoroutineScope(), AppUiPreferencesStore(context), notice,
            dashboard, remember { InAppNotificationsStore(context) }, mutableStateOf(emptyList()), ShellNavigation(
                mutableStateOf(AppTab.PAY), remember { mutableStateOf(route) }, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(false), GuideStepLists(emptyList(), emptyList(), emptyList(), emptyList()),
                GuideStates(
                    mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false),
                    mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false),
                ),
            ),
        )
    }
}
