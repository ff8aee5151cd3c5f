/*
 * Lists a service unit's details as labelled metric rows in the enclosing column; a null optional
 * field produces no row.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garleza.superapp.business.BusinessServiceUnit

@Composable
internal fun ColumnScope.BusinessUnitDetails(unit: BusinessServiceUnit) {
    // A null status is shown as ACTIVE.
    BusinessMetricRow("Status", unit.status ?: "ACTIVE")
    unit.role?.let { BusinessMetricRow("Role", it) }
    unit.unitCode?.let { BusinessMetricRow("Unit Code", it) }
    unit.tillNumber?.let { BusinessMetricRow("Till", it) }
    unit.paybillNumber?.let { BusinessMetricRow("Paybill", it) }
    // Unlike the other fields, isDefault always gets a row, as Yes or No.
    BusinessMetricRow("Default", if (unit.isDefault) "Yes" else "No")
}
