/*
 * Returns a handler for float transfer requests that first requires a service PIN, then builds a
 * confirmation prompt and passes it to onAuthorizeSensitiveAction together with a callback. A
 * FloatTransferAction is built with the same arguments and invoked only when that callback runs,
 * so the transfer happens after authorization. Names in the prompt come from the current org unit
 * list, with string-resource fallbacks.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

// Float transfers go through the step-up authorization gate; without a service PIN
// only a notice is shown.
internal fun FloatTransferSubmit(
  appSecuritySettings: AppSecuritySettings,
  context: Context,
  onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
  notice: MutableState<String?>,
  orgUnitContext: MutableState<OrgUnitContext>,
  dashboard: MutableState<CustomerDashboard?>,
  scope: CoroutineScope,
  paymentSubmitting: MutableState<Boolean>,
  businessDashboardRepository: BusinessDashboardRepository,
  isBusinessApp: Boolean,
  transactionSuccessMessage: MutableState<String?>,
  transactionSuccessReceiptDownloading: MutableState<Boolean>,
  transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
  payRoute: MutableState<PayRoute>,
  analyticsTracker: AnalyticsTracker,
  loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit
): (
  Long,
  Long?,
  String?,
  String?,
  String,
  String?,
  String?,
  String
) -> Unit = { sourceUnitId, destinationUnitId, destinationTill, destinationPaybill, amount, reference, description, idempotencyKey ->
  if (!appSecuritySettings.hasServicePin) {
    // In this branch no prompt is shown and nothing is submitted.
    notice.value = context.getString(R.string.stepup_requires_pin_notice)
  } else {
    // Unit ids are compared as Long; an unmatched source id falls back to a generic label.
    val sourceName = orgUnitContext.value
      .allUnits.firstOrNull { it.unitId.toLong() == sourceUnitId }?.name
      ?: context.getString(R.string.float_transfer_source_unit)
    // A null destinationUnitId never matches, so a till or paybill transfer goes to the till or
    // paybill values, then to the generic label.
    val destinationName = orgUnitContext.value
      .allUnits.firstOrNull { destinationUnitId != null && it.unitId.toLong() == destinationUnitId }?.name
      ?: firstNonBlank(destinationTill, destinationPaybill)
      ?: context.getString(R.string.float_transfer_destination_unit)
    val dash = dashboard.value
    // Balance currency is preferred over wallet currency; with neither, the next line uses SZL.
    val currency = dash?.balance?.currency ?: dash?.wallet?.currency
    val details = context.getString(R.string.stepup_prompt_details, formatMoneyNoDecimals(currency ?: "SZL", amount), destinationName)
    // The prompt has three lines: the confirmation title, the amount with the destination, then
    // the source name.
    val prompt = buildString {
      append(context.getString(R.string.stepup_prompt_confirm, context.getString(R.string.float_transfer_title)))
      appendLine()
      append(details)
      appendLine()
      append(sourceName)
    }
    onAuthorizeSensitiveAction(prompt) {
      // Reuses the destinationName computed above, so the action gets the same name the user
      // confirmed.
      val launchFloatTransfer = FloatTransferAction(
        scope,
        paymentSubmitting,
        businessDashboardRepository,
        sourceUnitId,
        destinationUnitId,
        destinationTill,
        destinationPaybill,
        amount,
        reference,
        description,
        idempotencyKey,
        context,
        destinationName,
        notice,
        dashboard,
        isBusinessApp,
        transactionSuccessMessage,
        transactionSuccessReceiptDownloading,
        transactionSuccessPage,
        payRoute,
        analyticsTracker,
        loadDashboard
      )
      launchFloatTransfer()
    }
  }
}
