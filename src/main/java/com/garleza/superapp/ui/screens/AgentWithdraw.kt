/*
 * Runs the agent cash-out screen: the customer picks an agent from nearby results, recently used
 * agents or a searched directory, enters an amount, asks for a fee quote, then confirms it with a
 * PIN after a step-up authorization. The page composable keeps all form state in remembered
 * MutableStates and hands them to requestAgentWithdrawQuote. That function checks the input,
 * builds a transaction reference from the owner scope and a fingerprint of agent, customer number,
 * amount and wallet, and stores the prepared quote in the pending state. While a quote is pending,
 * the page shows a quote card in place of the Review button; editing the agent or amount, choosing
 * another agent or cancelling clears it. The shared paymentSubmitting flag keeps a second quote
 * request out while one is running and disables both the Review and confirm actions.
 */
package com.garleza.superapp.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.api.AgentTransactionResultView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.isAgentWithdrawQuoteExpired
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.idempotency.agentCashOutDraftFingerprint
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.RecentAgentPreferenceItem
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/*
 * Agent withdrawal (cash out at an agent): the agent found nearby, among the recent ones or in the
 * directory; a fee quote bound to the agent, amount and wallet; the customer's PIN after step-up.
 */

/**
 * Asks for the agent cash-out quote under a stable transaction reference (one per draft), and
 * holds it for confirmation.
 */
internal fun requestAgentWithdrawQuote(
    context: Context,
    scope: CoroutineScope,
    resolveCustomerMsisdn: () -> String?,
    notice: MutableState<String?>,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    apiBaseUrl: String,
    userIdentifier: String,
    dashboard: MutableState<CustomerDashboard?>,
    agentCashOutIdentityStore: P2pOperationIdentityStore,
    paymentSubmitting: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    isBusinessApp: Boolean,
    uiPreferencesStore: AppUiPreferencesStore,
    recentAgentScopeKey: String,
    recentAgentSuggestions: MutableState<List<RecentAgentPreferenceItem>>,
    pendingAgentWithdrawConfirmation: MutableState<PendingAgentWithdrawConfirmation?>,
    agentIdentifier: String,
    amount: String,
    notes: String,
    walletId: String?,
    surface: TelemetrySurface,
) {
    // A request already in flight wins: a second tap returns at once, without a notice and without
    // touching the pending quote.
    if (paymentSubmitting.value) return
    // The trimmed identifier feeds both the fingerprint and the request, so " A12 " and "A12"
    // produce the same reference.
    val agent = agentIdentifier.trim()
    if (agent.isEmpty()) {
        notice.value = context.getString(R.string.payment_agent_identifier_required)
        return
    }
    // A null from the amount normalizer means the text is not a usable amount. The normalized
    // form, not the raw text, is what gets fingerprinted and sent.
    val normalizedAmount = normalizePaymentAmount(amount)
    if (normalizedAmount == null) {
        notice.value = context.getString(R.string.payment_enter_valid_amount)
        return
    }
    // The number comes from the caller's resolver; the page passes the profile phone, falling back
    // to the user identifier. If it does not normalize as an Eswatini mobile number, no quote is
    // requested.
    val msisdn = normalizeEswatiniMobileNumber(resolveCustomerMsisdn())
    if (msisdn == null) {
        notice.value = context.getString(R.string.payment_agent_withdraw_missing_customer_number)
        return
    }
    // A wallet id passed in from the page is preferred, and the dashboard's wallet id is the
    // fallback. With neither, the request stops with a notice.
    val wallet = firstNonBlank(walletId, dashboard.value?.wallet?.id)
    if (wallet == null) {
        notice.value = context.getString(R.string.payment_agent_withdraw_selected_wallet_missing)
        return
    }
    // The owner scope is kept in the pending confirmation, so submission works under the same
    // scope the reference was made in.
    val ownerScope = currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboard)
    // The fingerprint covers agent, customer number, amount and wallet, but not notes. A draft
    // that differs only in its notes gives the store the same inputs.
    val reference = agentCashOutIdentityStore.idempotencyKey(
        ownerScope,
        agentCashOutDraftFingerprint(agent, msisdn, normalizedAmount, wallet),
    )
    // The recent-agent suggestions are re-read from preferences before each quote request, so the
    // list reflects whatever was saved last.
    recentAgentSuggestions.value = uiPreferencesStore.readRecentAgents(recentAgentScopeKey)
    // Any earlier quote is cleared before the call, so its card cannot be confirmed while a
    // replacement is loading.
    pendingAgentWithdrawConfirmation.value = null
    // The flag is set before launching and reset after either outcome, because runCatching turns
    // every thrown error into the failure branch.
    paymentSubmitting.value = true
    scope.launch {
        runCatching {
            dashboardRepository.prepareAgentWithdrawal(agent, msisdn, normalizedAmount, wallet, notes, reference)
        }.onSuccess {
            // The prepared quote is wrapped together with the owner scope and the telemetry
            // surface that submission reuses.
            pendingAgentWithdrawConfirmation.value = PendingAgentWithdrawConfirmation(it, ownerScope, surface)
        }.onFailure { error ->
            val detail = sanitizeAgentWithdrawError(context, error.message, context.getString(R.string.error_try_again_moment))
            notice.value = context.getString(
                R.string.payment_failed_notice,
                context.getString(R.string.payment_flow_agent_withdraw_title),
                detail,
            )
            // The dashboard is reloaded only for balance or wallet failures. For example, a raw
            // "Insufficient funds" matches on both the raw text and the mapped detail, so the
            // reload runs with the reference as its flow id.
            if (isBalanceOrWalletFailure(error.message, detail)) loadDashboard(surface, "agent_withdraw_quote", reference)
        }
        // This runs after both success and failure, so the Review button is enabled again in
        // either case.
        paymentSubmitting.value = false
    }
}

/** An agent cash-out failure in the customer's words; other text goes through [sanitizeErrorMessage]. */
internal fun sanitizeAgentWithdrawError(context: Context, raw: String?, fallback: String): String {
    // A null message becomes empty, so no key matches. The original raw value, null included, then
    // goes to the generic sanitizer.
    val message = raw.orEmpty()
    // Keys are case-insensitive substrings checked in list order, and the first hit wins. A
    // message such as "wallet_not_found: insufficient" maps to the insufficient-wallet text,
    // because "insufficient" is listed first.
    val known = listOf(
        "insufficient" to R.string.payment_agent_withdraw_insufficient_selected_wallet,
        "exceeds the quoted wallet balance" to R.string.payment_agent_withdraw_insufficient_selected_wallet,
        "agent_not_found" to R.string.payment_agent_withdraw_agent_unavailable,
        "agent is not available" to R.string.payment_agent_withdraw_agent_unavailable,
        "wallet_not_found" to R.string.payment_agent_withdraw_wallet_not_found,
        "No wallet" to R.string.payment_agent_withdraw_wallet_not_found,
        "Customer mobile number" to R.string.payment_agent_withdraw_missing_customer_number,
    ).firstOrNull { message.contains(it.first, ignoreCase = true) }
    // A known key yields its own string resource. Anything else goes through sanitizeErrorMessage
    // with the caller's fallback.
    return known?.let { context.getString(it.second) } ?: sanitizeErrorMessage(context, raw, fallback)
}

/** True when a failure is about the balance or the wallet, so the shown balance may be stale. */
internal fun isBalanceOrWalletFailure(message: String?, detail: String?): Boolean =
    listOf(message, detail).any { text ->
        listOf("balance", "insufficient", "wallet", "funds").any { text.orEmpty().contains(it, ignoreCase = true) }
    }

/** A completed withdrawal as the transaction the success page and notifications show. */
internal fun agentWithdrawResultToTransaction(
    result: AgentTransactionResultView,
    pending: PendingAgentWithdrawConfirmation,
    currency: String?,
): TransactionView = TransactionView(
    id = result.transactionReference ?: pending.prepared.transactionReference,
    type = "AGENT_WITHDRAWAL",
    direction = "DEBIT",
    amount = result.amount ?: pending.amount,
    currency = firstNonBlank(pending.currency, currency),
    reference = result.receiptNumber,
    description = firstNonBlank(result.agentName, pending.agentName, pending.agentIdentifier),
    timestamp = result.transactionTimestamp ?: Instant.now().toString(),
    status = result.status,
    receiptNumber = result.receiptNumber,
    balanceAfter = result.customerNewBalance,
)

/**
 * Either a fine or a coarse location grant is enough for the nearby lookup.
 */
internal fun Context.hasAnyLocationPermission(): Boolean =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

/** The freshest location any enabled provider has. */
@SuppressLint("MissingPermission")
private fun Context.lastKnownLocation(): Location? {
    // With no location service, the result is null, just as it is when no provider has a cached
    // fix.
    val manager = getSystemService(LocationManager::class.java) ?: return null
    // Only enabled providers are asked. A provider that throws is skipped, and the fix with the
    // newest time wins; no new fix is requested.
    return manager.getProviders(true)
        .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
}

/** Loads the agents near the phone, the recently used ones first. */
internal suspend fun Context.refreshNearbyAgents(
    recentAgents: List<RecentAgentPreferenceItem>,
    nearbyAgentsLoading: MutableState<Boolean>,
    nearbyAgentsError: MutableState<String?>,
    loadNearbyAgents: suspend (Double, Double) -> List<AgentDirectoryEntryView>,
    nearbyAgents: MutableState<List<AgentDirectoryEntryView>>,
) {
    // The old error is cleared first, so a retry starts clean.
    nearbyAgentsError.value = null
    // Without a cached fix, the error is set and the function returns before the loading flag is
    // ever raised.
    val location = lastKnownLocation()
    if (location == null) {
        nearbyAgentsError.value = getString(R.string.payment_agent_nearby_location_unavailable)
        return
    }
    nearbyAgentsLoading.value = true
    // Recent identifiers are uppercased so that matching against agent codes ignores case.
    val recent = recentAgents.map { it.agentIdentifier.uppercase() }
    // Recent agents sort by their position in the recent list, and every other agent gets
    // recent.size. The sort is stable, so with recent [A7, B2], results [C1, B2, A7] become [A7,
    // B2, C1].
    runCatching { loadNearbyAgents(location.latitude, location.longitude) }
        .onSuccess { agents ->
            nearbyAgents.value = agents.sortedBy { agent ->
                recent.indexOf(agent.agentCode.orEmpty().uppercase()).takeIf { it >= 0 } ?: recent.size
            }
        }
        .onFailure { nearbyAgentsError.value = getString(R.string.payment_agent_nearby_loading_failed) }
    // Loading is cleared after either outcome; a failure keeps the previous nearby list and only
    // sets the error.
    nearbyAgentsLoading.value = false
}

/**
 * This delegates to the extension with the context as receiver, adding named latitude and
 * longitude parameters to the lookup lambda.
 */
internal suspend fun agentWithdrawalRefreshNearbyAgents(
    context: Context,
    recentAgents: List<RecentAgentPreferenceItem>,
    nearbyAgentsLoading: MutableState<Boolean>,
    nearbyAgentsError: MutableState<String?>,
    loadNearbyAgents: suspend (latitude: Double, longitude: Double) -> List<AgentDirectoryEntryView>,
    nearbyAgents: MutableState<List<AgentDirectoryEntryView>>,
) = context.refreshNearbyAgents(recentAgents, nearbyAgentsLoading, nearbyAgentsError, loadNearbyAgents, nearbyAgents)

/**
 * How well a directory entry fits: the selected agent first, then the query's match (code, then
 * name start, then anywhere), then how recently the agent was used.
 */
internal fun scoreAgentDirectoryEntry(
    entry: AgentDirectoryEntryView,
    query: String,
    recentAgentOrder: Map<String, Int>,
    selectedAgentIdentifier: String,
): Int {
    val code = entry.agentCode.orEmpty().trim()
    val name = entry.fullName.orEmpty().trim()
    val q = query.trim()
    var score = 0
    // The 1000 bonus is larger than any query tier plus the recency bonus (at most 350), so the
    // agent currently typed in always ranks first.
    if (selectedAgentIdentifier.isNotBlank() && code.equals(selectedAgentIdentifier.trim(), ignoreCase = true)) score += 1000
    if (q.isNotEmpty()) {
        // The tiers are exclusive through when, so only the best match counts. For query "ab",
        // code "AB12" scores 200, not 200 plus 100.
        score += when {
            code.equals(q, ignoreCase = true) -> 300
            code.startsWith(q, ignoreCase = true) || name.startsWith(q, ignoreCase = true) -> 200
            code.contains(q, ignoreCase = true) || name.contains(q, ignoreCase = true) || entry.address.orEmpty().contains(q, ignoreCase = true) -> 100
            else -> 0
        }
    }
    // Recency adds 50 minus the list index, capped so that it stays at least 1: index 0 adds 50,
    // index 3 adds 47 and index 60 adds 1. A max of 50 never lifts an entry over a higher tier,
    // since 200 + 50 is below 300 and 100 + 50 is below 200.
    recentAgentOrder[code.uppercase()]?.let { score += 50 - it.coerceAtMost(49) }
    return score
}

/** The agent withdrawal page: find the agent, get the quote, confirm with the PIN. */
@Composable
internal fun AgentWithdrawPage(
    pay: PayTabState,
    dashboardRepository: CustomerDashboardRepository,
    analyticsTracker: AnalyticsTracker,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    onWarmUpSession: suspend () -> Unit,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    apiBaseUrl: String,
    userIdentifier: String?,
    isBusinessApp: Boolean,
    scope: CoroutineScope,
    uiPreferencesStore: AppUiPreferencesStore,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
) {
    val context = LocalContext.current
    // Recent agents are stored and read under the user identifier, or under an empty key when
    // there is none.
    val recentScopeKey = userIdentifier.orEmpty()
    // The store is remembered per context and shared by the quote request and the submission, so
    // both use the same reference bookkeeping.
    val identityStore = remember(context) {
        P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, "agent_cash_out"), "MOBILE-AGENT-CASHOUT")
    }
    val agentIdentifier = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val notes = remember { AgentWithdrawalNotesDefault() }
    val pin = remember { mutableStateOf("") }
    val selectedWalletId = remember { mutableStateOf<String?>(null) }
    // This drives the layout: null shows the form and the Review button, and a value shows the
    // quote card.
    val pending = remember { mutableStateOf<PendingAgentWithdrawConfirmation?>(null) }
    // This is read once on first composition; afterwards the quote request and the submission flow
    // update it.
    val recentAgents = remember { mutableStateOf(uiPreferencesStore.readRecentAgents(recentScopeKey)) }
    val requestedNearby = remember { AgentWithdrawalRequestedDefault() }
    // The grant is checked once; the launcher callback sets it to true after the user grants
    // access.
    val hasLocationPermission = remember { mutableStateOf(context.hasAnyLocationPermission()) }
    val nearbyAgents = remember { mutableStateOf<List<AgentDirectoryEntryView>>(emptyList()) }
    val nearbyLoading = remember { mutableStateOf(false) }
    val nearbyError = remember { mutableStateOf<String?>(null) }
    val directoryQuery = remember { mutableStateOf("") }
    val directory = remember { mutableStateOf<List<AgentDirectoryEntryView>>(emptyList()) }
    val directoryLoading = remember { mutableStateOf(false) }
    val busy = pay.paymentSubmitting
    val loadNearby = remember(dashboardRepository) { NearbyAgentsLookup(dashboardRepository) }
    val lookUpDirectory = remember(dashboardRepository) { AgentDirectoryLookup(dashboardRepository) }
    // Choosing an agent drops any quote, because a quote is bound to the agent it was made for.
    val select: (AgentDirectoryEntryView) -> Unit = { agent ->
        agentIdentifier.value = agent.agentCode.orEmpty()
        pending.value = null
    }
    // One granted permission out of the two requested is enough, so coarse-only access still
    // triggers the lookup.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) {
            hasLocationPermission.value = true
            // Marking the lookup as requested lets the empty-result message appear only after a
            // search was actually made.
            requestedNearby.value = true
            scope.launch {
                agentWithdrawalNearbyRefresh(context, recentAgents.value, nearbyLoading, nearbyError, loadNearby, nearbyAgents)
            }
        } else {
            nearbyError.value = context.getString(R.string.payment_agent_nearby_permission_denied)
        }
    }
    // Keyed on the query, each change cancels the previous lookup. ensureActive rethrows the
    // cancellation that runCatching swallowed, so a stale lookup never overwrites newer results; a
    // failed lookup shows an empty list.
    LaunchedEffect(directoryQuery.value) {
        directoryLoading.value = true
        directory.value = runCatching { lookUpDirectory(directoryQuery.value) }.also { ensureActive() }.getOrDefault(emptyList())
        directoryLoading.value = false
    }

    Text(stringResource(R.string.payment_flow_agent_withdraw_helper), style = MaterialTheme.typography.bodyMedium)
    AgentSectionTitle(R.string.payment_agent_nearby_title, R.string.payment_agent_nearby_subtitle)
    OutlinedButton(
        onClick = NearbyAgentPermissionAction(
            context, scope, permissionLauncher, hasLocationPermission, requestedNearby, recentAgents.value,
            nearbyLoading, nearbyError, loadNearby, nearbyAgents,
        ),
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.payment_agent_nearby_use_location)) }
    when {
        // Loading takes precedence over the error, and the error over the empty message.
        nearbyLoading.value -> Text(stringResource(R.string.payment_agent_nearby_loading))
        nearbyError.value != null -> Text(nearbyError.value.orEmpty(), color = MaterialTheme.colorScheme.error)
        requestedNearby.value && nearbyAgents.value.isEmpty() -> Text(stringResource(R.string.payment_agent_nearby_empty))
    }
    nearbyAgents.value.forEach { agent ->
        Card(onClick = NearbyAgentSelectionAction(select, agent), modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            NearbyAgentCardContent(agent, agent.agentCode.orEmpty()).invoke()
        }
    }
    // Tapping a recent agent sets only the identifier and drops the quote, in the same way as
    // selecting a directory or nearby card.
    if (recentAgents.value.isNotEmpty()) {
        AgentSectionTitle(R.string.payment_agent_recent_title, R.string.payment_agent_recent_subtitle)
        recentAgents.value.forEach { recent ->
            Text(
                "${recent.agentName} · ${recent.agentIdentifier}",
                modifier = Modifier.fillMaxWidth().clickable { agentIdentifier.value = recent.agentIdentifier; pending.value = null }
                    .padding(vertical = 8.dp),
            )
        }
    }
    AgentSectionTitle(R.string.payment_agent_directory_title, R.string.payment_agent_directory_subtitle)
    OutlinedTextField(
        value = directoryQuery.value,
        onValueChange = DirectoryQueryChange(directoryQuery),
        label = { Text(stringResource(R.string.payment_agent_search_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    // This maps the uppercased identifier to its list position; with a duplicated identifier,
    // toMap keeps the later index.
    val recentOrder = recentAgents.value.mapIndexed { index, item -> item.agentIdentifier.uppercase() to index }.toMap()
    // The list is re-ranked on every recomposition, so it follows the typed agent identifier and
    // the query as they change.
    val ranked = directory.value.sortedWith(AgentWithdrawalPageComparator(recentOrder, directoryQuery, agentIdentifier))
    when {
        // The old results stay on screen while a new query loads, and the loading text appears
        // only when there is nothing to show yet.
        directoryLoading.value && ranked.isEmpty() -> Text(stringResource(R.string.payment_agent_search_loading))
        ranked.isEmpty() -> Text(stringResource(R.string.payment_agent_search_empty))
    }
    ranked.forEach { agent ->
        Column(
            modifier = Modifier.fillMaxWidth().clickable(onClick = DirectoryAgentSelectionAction(select, agent)).padding(vertical = 6.dp),
        ) {
            Text("${agent.fullName.orEmpty()} · ${agent.agentCode.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
            // An address is shown when present, otherwise the masked number, and nothing when both
            // are blank.
            firstNonBlank(agent.address, agent.maskedMsisdn)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }

    // Any edit to the agent or the amount drops the quote, since the quote was priced for the old
    // values.
    OutlinedTextField(
        value = agentIdentifier.value,
        onValueChange = { agentIdentifier.value = it; pending.value = null },
        label = { Text(stringResource(R.string.payment_agent_identifier_label)) },
        supportingText = { Text(stringResource(R.string.payment_agent_identifier_hint)) },
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
    )
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = it; pending.value = null },
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    // Unlike the agent and amount fields, a notes edit leaves any pending quote in place.
    OutlinedTextField(
        value = notes.value,
        onValueChange = NoteChangeHandler(notes),
        label = { Text(stringResource(R.string.payment_agent_notes_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    val quote = pending.value
    if (quote == null) {
        // The requester is rebuilt on every recomposition, so it captures the current wallet
        // selection and the current dashboard profile.
        val requestQuote = AgentWithdrawRequester(
            selectedWalletId, context, scope,
            { firstNonBlank(dashboard.value?.profile?.phoneNumber, userIdentifier) },
            notice, loadDashboard, apiBaseUrl, userIdentifier.orEmpty(), dashboard, identityStore, busy, dashboardRepository,
            isBusinessApp, uiPreferencesStore, recentScopeKey, recentAgents, pending,
        )
        Button(
            onClick = { requestQuote.invoke(agentIdentifier.value, amount.value, notes.value) },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text(stringResource(R.string.payment_flow_agent_withdraw_review_cta)) }
        // Returning here means the quote card and its PIN action are not composed until a quote
        // exists.
        return
    }
    Card(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.payment_agent_withdraw_quote_title), style = MaterialTheme.typography.titleMedium)
            Text("${quote.agentName} · ${quote.agentIdentifier}", style = MaterialTheme.typography.bodyMedium)
            MetricRow(stringResource(R.string.payment_fee_quote_principal), money(quote.amount, quote.currency))
            MetricRow(stringResource(R.string.payment_fee_quote_payer_fee), money(quote.fee, quote.currency))
            MetricRow(stringResource(R.string.payment_fee_quote_total_debit), money(quote.totalDebit, quote.currency))
            MetricRow(stringResource(R.string.payment_agent_withdraw_balance_label), money(quote.customerBalance, quote.currency))
            // The balance after the withdrawal is the balance minus the total debit, for example
            // 500.00 − 107.50 = 392.50. It becomes null when either value is not numeric.
            val after = quote.customerBalance.toBigDecimalOrNull()?.let { balance ->
                quote.totalDebit.toBigDecimalOrNull()?.let { (balance - it).toPlainString() }
            }
            MetricRow(stringResource(R.string.payment_agent_withdraw_balance_after_label), money(after, quote.currency))
            MetricRow(stringResource(R.string.payment_agent_withdraw_customer_number), quote.prepared.customerMsisdn)
            TransactionPinSubmit(
                pin,
                !busy.value,
                {
                    // An expired quote is dropped before the step-up, so the page asks for a fresh one.
                    if (isAgentWithdrawQuoteExpired(quote.prepared.quote)) {
                        pending.value = null
                        notice.value = context.getString(R.string.payment_fee_quote_expired)
                        return@TransactionPinSubmit
                    }
                    // The flow title labels the step-up prompt.
                    val title = context.getString(PaymentFlow.AGENT_WITHDRAW.titleRes)
                    // Nothing is submitted unless the step-up calls back, and only then is busy
                    // set and the submission launched.
                    onAuthorizeSensitiveAction(title) {
                        // Busy is set before the coroutine starts, so the confirm button is
                        // disabled immediately.
                        busy.value = true
                        // The transaction reference is used as the flow id, tying this telemetry
                        // event to the quote's reference.
                        analyticsTracker.track(TelemetrySurface.PAY, TelemetryAction.SUBMIT, "pay_submit_agent_withdraw", flowId = quote.prepared.transactionReference)
                        scope.launch {
                            // The PIN is read as it stands at launch time; the submission flow
                            // owns clearing busy, pending and recent agents afterwards.
                            submitAgentWithdrawFlow(
                                onWarmUpSession, context, notice, busy, dashboardRepository, quote, pin.value, dashboard,
                                "pay_submit_agent_withdraw", quote.prepared.transactionReference, analyticsTracker, identityStore,
                                uiPreferencesStore, recentScopeKey, PaymentFlow.AGENT_WITHDRAW, loadDashboard, pending, recentAgents,
                                notificationsStore, notifications, isBusinessApp, pay.transactionSuccessMessage,
                                pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, payRoute, selectedTab,
                            )
                        }
                    }
                },
            ) { Text(stringResource(R.string.payment_agent_withdraw_confirm_action)) }
            // Cancelling only clears the pending quote, which brings back the form with its fields
            // as they were.
            OutlinedButton(onClick = { pending.value = null }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.action_cancel))
            }
        }
    }
}

/**
 * Section header: the title resource with top spacing, then the subtitle resource in small text.
 */
@Composable
private fun AgentSectionTitle(title: Int, subtitle: Int) {
    Text(stringResource(title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
    Text(stringResource(subtitle), style = MaterialTheme.typography.bodySmall)
}
