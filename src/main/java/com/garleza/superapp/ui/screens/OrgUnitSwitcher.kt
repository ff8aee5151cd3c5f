/*
 * Lists organization units to switch between: an optional whole-organization row first, then
 * agent, merchant and biller rows in that order, all drawn by UnitRow. For each section,
 * unitSection gives LazyColumn a count, a key function built from unit ids and a content-type
 * function. It also gives a per-row object that marks the row selected when its unitId matches the
 * context's selected unit, and remembers a click lambda that passes the unit to onSelect.
 * unitSubtitle joins code, till, paybill and an inactive status with " · ", for example "A12 ·
 * Till 5 · Inactive", and falls back to the unit type when all of these are absent.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.OrgUnitContext

/**
 * The unit switcher: the whole organization (for roles that may see every unit), then the agents,
 * merchants and billers of [context]. [onSelect] gets the chosen unit, or null for the whole
 * organization.
 */
@Composable
fun OrgUnitSwitcher(context: OrgUnitContext, onSelect: (BusinessServiceUnit?) -> Unit, modifier: Modifier = Modifier) {
    LazyColumn(modifier = modifier) {
        if (context.canShowOrgOverview) {
            item(key = "organization") {
                // This row uses the fixed text "Organization" when the context has no name. It is
                // highlighted while the context is in its organization-wide view, and clicking it
                // selects no unit at all.
                UnitRow(Icons.Filled.Business, context.orgName ?: "Organization", "All units", "ALL", context.isOrgWideView) { onSelect(null) }
            }
        }
        // The three sections share one list, so every unitId must differ across agents, merchants
        // and billers and from the "organization" key. LazyColumn rejects duplicate keys.
        val agents = context.agents
        val merchants = context.merchants
        val billers = context.billers
        // For every row in all three sections the content-type functions return null, so rows of
        // any type can reuse each other's layouts.
        unitSection(agents.size, OrgUnitSwitcherItemKey(::unitKey, agents), OrgUnitSwitcherAgentContentType(OrgUnitSwitcherNullContentType, agents)) { scope, index, composer ->
            OrgUnitSwitcherAgentItem(agents, context, onSelect).invoke(scope, index, composer, 0)
        }
        unitSection(merchants.size, OrgUnitSwitcherMerchantItemKey(::unitKey, merchants), OrgUnitSwitcherMerchantContentType(OrgUnitSwitcherNullContentType, merchants)) { scope, index, composer ->
            OrgUnitSwitcherMerchantItem(merchants, context, onSelect).invoke(scope, index, composer, 0)
        }
        unitSection(billers.size, OrgUnitSwitcherItemKey(::unitKey, billers), OrgUnitSwitcherBillerContentType(OrgUnitSwitcherDefaultContentType, billers)) { scope, index, composer ->
            OrgUnitSwitcherBillerItem(billers, context, onSelect).invoke(scope, index, composer, 0)
        }
    }
}

/**
 * Each key is the unit's id itself, so a row keeps its state when the unit moves within the list.
 */
private fun unitKey(unit: BusinessServiceUnit): Any = unit.unitId

/** One type's rows, keyed by unit id; the compiled row lambda draws each one in the item's composer. */
private fun LazyListScope.unitSection(
    count: Int,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    row: (LazyItemScope, Int, Composer) -> Unit,
) {
    // The item's current composer is handed to the row so that the row is drawn inside that item's
    // composition.
    items(count = count, key = key, contentType = contentType) { index -> row(this, index, currentComposer) }
}

/** The unit's code and its till, paybill or agent role, whichever it has. */
fun unitSubtitle(unit: BusinessServiceUnit): String = listOfNotNull(
    unit.unitCode,
    unit.tillNumber?.let { "Till $it" },
    unit.paybillNumber?.let { "Paybill $it" },
    unit.status?.takeIf { it.uppercase() == "INACTIVE" }?.let { "Inactive" },
).joinToString(" · ").ifEmpty { unit.unitType }

/**
 * Draws one switcher row: a leading icon, the name in bold when selected over a small subtitle,
 * the type label, and a check mark only when selected.
 */
@Composable
fun UnitRow(icon: ImageVector, name: String, subtitle: String, typeLabel: String, selected: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target. The selected
    // semantics let accessibility services announce the current choice.
    Row(
        modifier = Modifier.fillMaxWidth().semantics { this.selected = selected }.clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative; the row's text carries its meaning.
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the leftover width, which pushes the type label and the check
        // mark to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(name, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
        Text(typeLabel, style = MaterialTheme.typography.labelSmall)
        if (selected) Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}
