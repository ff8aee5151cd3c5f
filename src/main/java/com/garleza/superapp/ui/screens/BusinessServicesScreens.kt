/*
 * Compose screens for the business services tab, which show a module list or the single module the
 * route state names. The tab screen keeps one services snapshot, and a LaunchedEffect keyed on a
 * refresh counter loads it. The cash-out and approval modules get a callback that bumps that
 * counter, so each action they report reloads the snapshot. The team and settings modules load
 * their own data from the shared repository instead. Date and money helpers give every module the
 * same formatting.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.BusinessServicesSnapshot
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * What the business screens share: the organization repository, the unit scope the switcher
 * stores, the shell's notice and the dashboard reload.
 */
internal class BusinessScreenContext(
    val repository: BusinessDashboardRepository,
    val orgUnitContext: MutableState<OrgUnitContext?>,
    val notice: MutableState<String?>,
    val analyticsTracker: AnalyticsTracker,
    val scope: CoroutineScope,
    val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    val dashboard: MutableState<CustomerDashboard?>,
    val keycloakRoles: Set<String>,
)

/**
 * The business services tab: the list of organization modules, or the module the route names.
 * The live snapshot (units, pending cash-out requests, approvals and settlements) loads once and
 * again after each action a module reports.
 */
@Composable
internal fun BusinessServicesScreen(
    business: BusinessScreenContext,
    businessServiceRoute: MutableState<BusinessServiceRoute?>,
    canOpenBusinessSecureInbox: Boolean,
    onOpenWallet: (String) -> Unit,
) {
    val snapshot = remember { mutableStateOf<BusinessServicesSnapshot?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    /**
     * A counter used only as an effect key: every change restarts the LaunchedEffect and cancels
     * any load still running.
     */
    val refreshKey = remember { mutableStateOf(0) }
    LaunchedEffect(refreshKey.value) {
        // Set on every key change, not only the first, so a reload after an action is also marked
        // as loading.
        loading.value = true
        refreshServicesSnapshot(business.repository, snapshot, error, loading)
    }
    /**
     * Passed to the acting modules; one action moves the key from 0 to 1, for example, and that
     * one change triggers exactly one reload.
     */
    val onRefresh = { refreshKey.value += 1 }
    /**
     * Rebuilt on each recomposition from the tracker, the secure inbox permission, the shell
     * notice and the route state that a click may set.
     */
    val onOpenRoute = AppShellBusinessServiceClick(business.analyticsTracker, canOpenBusinessSecureInbox, business.notice, businessServiceRoute)
    val live = snapshot.value ?: BusinessServicesSnapshot()
    /**
     * A null route shows the module list; any other value renders that module in place of the
     * list.
     */
    when (val route = businessServiceRoute.value) {
        null -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A load error shows above the entries, and the entries still render with counts from
            // the empty fallback snapshot.
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // One card per enum constant, in declaration order.
            items(BusinessServiceRoute.entries) { entry ->
                BusinessServiceEntry(entry, businessServiceCount(entry, live)) { onOpenRoute(entry) }
            }
        }
        BusinessServiceRoute.AGENTS -> BusinessUnitsScreen(live.agents, onOpenWallet, "Cash-out requests") {
            BusinessServiceRouteSetter(businessServiceRoute)(BusinessServiceRoute.CASH_OUT_REQUESTS)
        }
        BusinessServiceRoute.MERCHANTS, BusinessServiceRoute.BILLERS ->
            BusinessUnitsScreen(if (route == BusinessServiceRoute.MERCHANTS) live.merchants else live.billers, onOpenWallet, "Settlements") {
                BusinessServiceRouteSetterForPayouts(businessServiceRoute)(BusinessServiceRoute.SETTLEMENTS)
            }
        // Only cash-out requests and approvals get onRefresh; settlements show whatever the last
        // snapshot held.
        BusinessServiceRoute.CASH_OUT_REQUESTS -> BusinessCashOutRequestsScreen(business, live.cashOutRequests, onRefresh)
        BusinessServiceRoute.APPROVALS -> BusinessApprovalsScreen(business, live.approvals, onRefresh)
        BusinessServiceRoute.SETTLEMENTS -> BusinessSettlementsScreen(business, live.settlements)
        // Team and settings take the whole context because they load their own data rather than
        // reading the snapshot.
        BusinessServiceRoute.TEAM -> BusinessTeamScreen(business)
        BusinessServiceRoute.SETTINGS -> BusinessSettingsScreen(business)
    }
}

/** The pending count a module shows beside its title; the unit lists show their size. */
internal fun businessServiceCount(route: BusinessServiceRoute, snapshot: BusinessServicesSnapshot): Int? = when (route) {
    // Unit and request modules show their list size, so a snapshot with three agents gives AGENTS
    // a count of 3.
    BusinessServiceRoute.AGENTS -> snapshot.agents.size
    BusinessServiceRoute.MERCHANTS -> snapshot.merchants.size
    BusinessServiceRoute.BILLERS -> snapshot.billers.size
    BusinessServiceRoute.CASH_OUT_REQUESTS -> snapshot.cashOutRequests.size
    BusinessServiceRoute.APPROVALS -> snapshot.approvals.size
    BusinessServiceRoute.SETTLEMENTS -> snapshot.settlements.size
    BusinessServiceRoute.TEAM, BusinessServiceRoute.SETTINGS -> null
}

@Composable
private fun BusinessServiceEntry(route: BusinessServiceRoute, count: Int?, onClick: () -> Unit) {
    // The whole card is the click target.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative; the title text carries the meaning for accessibility.
            Icon(route.icon, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            // Weight 1 takes the leftover width, which pushes the count pill to the end of the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text(route.title, fontWeight = FontWeight.SemiBold)
                Text(route.summary, style = MaterialTheme.typography.bodySmall)
            }
            count?.let { StatusPill(it.toString()) }
        }
    }
}

/** A unit list (agents, merchants or billers): each unit's details and a way to its wallet. */
@Composable
private fun BusinessUnitsScreen(
    units: List<BusinessServiceUnit>,
    onOpenWallet: (String) -> Unit,
    relatedLabel: String,
    onOpenRelated: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The related-module link comes first and shows even when the list is empty.
        item { TextButton(onClick = onOpenRelated) { Text(relatedLabel) } }
        if (units.isEmpty()) item { Text("No units yet.") }
        // Keyed by unitId, so ids must be unique within one list, because LazyColumn rejects
        // duplicate keys.
        items(units, key = { it.unitId }) { unit ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(unit.name, fontWeight = FontWeight.SemiBold)
                    Text(money(unit.balance, unit.currency), style = MaterialTheme.typography.titleMedium)
                    BusinessUnitDetails(unit)
                    // BusinessUnitWalletAction builds the click handler from this unit and the
                    // wallet callback.
                    TextButton(onClick = BusinessUnitWalletAction(unit, onOpenWallet)) { Text("Open wallet") }
                }
            }
        }
    }
}

@Composable
internal fun BusinessMetricRow(label: String, value: String) = MetricRow(label, value)

internal fun businessMoney(amount: String?, currency: String?): String = money(amount, currency)

/** "17 Dec 2026, 14:05" in the device's zone; no date shows as "-", text that is no timestamp as given. */
internal fun businessDateLabel(value: String?): String {
    // Null, empty or whitespace-only input shows as "-".
    val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return "-"
    // Tries a UTC "Z" instant first, then an ISO form with an explicit offset such as "+02:00".
    // Anything else, for example "pending", comes back unchanged.
    val instant = runCatching { Instant.parse(text) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(text).toInstant() }.getOrNull()
        ?: return text
    // The English locale fixes the month abbreviations whatever the device language is, while the
    // zone follows the device, so one instant can show different hours on different devices.
    return DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(instant)
}

// ── Settlements, team, settings, operations and transactions ─────────────────────────────────

/** SETTLEMENTS: the organization's settlement batches, newest first; a tapped one shows its details. */
@Composable
internal fun BusinessSettlementsScreen(business: BusinessScreenContext, settlements: List<com.garleza.superapp.business.BusinessSettlementBatch>) {
    // The id of the single expanded batch, or null when every batch is collapsed.
    val expanded = remember { mutableStateOf<String?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (settlements.isEmpty()) item { Text("No settlement batches yet.") }
        // A tap on the open batch collapses it, because takeIf yields null. A tap on another batch
        // opens that one and closes the first, so at most one batch is expanded.
        items(settlements, key = { it.id }) { batch ->
            Card(modifier = Modifier.fillMaxWidth().clickable { expanded.value = batch.id.takeIf { it != expanded.value } }) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(batch.title, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        StatusPill(batch.status)
                    }
                    Text(businessMoney(batch.totalNetPayable, batch.currency), style = MaterialTheme.typography.titleMedium)
                    // The period line appears when either end is known, and a missing end shows as
                    // "-".
                    if (batch.periodStart != null || batch.periodEnd != null) {
                        Text("${businessDateLabel(batch.periodStart)} – ${businessDateLabel(batch.periodEnd)}", style = MaterialTheme.typography.bodySmall)
                    }
                    if (expanded.value == batch.id) BusinessSettlementDetails(batch)
                }
            }
        }
    }
}

/** TEAM: the organization's users, each with the units they work in and their role there. */
@Composable
internal fun BusinessTeamScreen(business: BusinessScreenContext) {
    // Null means still loading, which the list keeps apart from a loaded empty team.
    val team = remember { mutableStateOf<List<com.garleza.superapp.business.OrgTeamMember>?>(null) }
    // Keyed on the repository, so the team reloads only when a different repository instance
    // arrives, not on recomposition.
    LaunchedEffect(business.repository) {
        // runCatching would also catch cancellation, so ensureActive rethrows if the effect was
        // cancelled. A real failure goes to the shell notice and leaves an empty list, so the
        // screen says no members were found instead of loading forever.
        team.value = runCatching { business.repository.loadTeam() }.also { ensureActive() }.onFailure { business.notice.value = it.message }.getOrDefault(emptyList())
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val members = team.value
        // Three states: loading, loaded but empty, or members shown by the items call below.
        if (members == null) item { Text("Loading team…") } else if (members.isEmpty()) item { Text("No team members found.") }
        items(members.orEmpty(), key = { it.userId }) { member ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${member.initials}  ${member.name}", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // An inactive member shows the raw status, or an empty pill when the
                        // status is null.
                        StatusPill(if (member.isActive) "ACTIVE" else member.status.orEmpty())
                    }
                    member.userType?.let { BusinessMetricRow("Type", it) }
                    member.phone?.let { BusinessMetricRow("Phone", it) }
                    member.email?.let { BusinessMetricRow("Email", it) }
                    // One row per unit assignment, labelled with the unit name. Inactive roles get
                    // an "(inactive)" suffix, for example "Cashier (inactive)".
                    member.assignments.forEach { BusinessMetricRow(it.unitName, if (it.active) it.role else "${it.role} (inactive)") }
                }
            }
        }
    }
}

/** SETTINGS: the organization's profile as the server holds it, reloaded on demand. */
@Composable
internal fun BusinessSettingsScreen(business: BusinessScreenContext) {
    val profile = remember { mutableStateOf<com.garleza.superapp.api.OrganizationProfileView?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // This flag is both the progress state and the effect key, so the profile loads whenever it
    // turns true, which includes the first composition.
    val loading = remember { mutableStateOf(true) }
    // The effect only fires on a change of key, so the flag must return to false before another
    // refresh can start.
    LaunchedEffect(loading.value) { if (loading.value) refreshBusinessSettings(business.repository, profile, error, loading) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val org = profile.value
        // With no profile, the text tells loading apart from a finished load that returned
        // nothing.
        if (org == null) Text(if (loading.value) "Loading organization settings…" else "No organization profile is available.")
        org?.let {
            // Null or blank values are dropped. An address with only city and country set becomes
            // "City, Country", and one with no parts joins to an empty string, so its row is
            // skipped.
            listOf(
                "Name" to it.name, "Short code" to it.shortCode, "Type" to it.type,
                "Status" to it.active?.let { active -> if (active) "ACTIVE" else "INACTIVE" },
                "Contact person" to it.contactPerson, "Email" to it.contactEmail, "Phone" to it.contactPhone,
                "Registration" to it.registrationNumber, "Tax number" to it.taxNumber,
                "Address" to listOfNotNull(it.addressLine1, it.addressLine2, it.city, it.country).joinToString(", "),
                "Bank" to it.bankName, "Account name" to it.bankAccountName, "Account number" to it.bankAccountNumber,
                "Branch" to listOfNotNull(it.bankBranchName, it.bankBranchCode).joinToString(" "), "SWIFT" to it.bankSwiftCode,
            ).forEach { (label, value) -> if (!value.isNullOrBlank()) BusinessMetricRow(label, value) }
        }
        // Clearing the error and raising the flag restarts the effect above. The button is
        // disabled meanwhile, so taps can't stack reloads.
        TextButton(onClick = { error.value = null; loading.value = true }, enabled = !loading.value) { Text("Refresh") }
    }
}
