/*
 * Lists the twelve Pay menu shortcuts, each binding a label string resource, a Material filled
 * icon, an enabled flag and a string target key. Every target is distinct, and all but PAYOUTS
 * follow the pattern pay_menu_ plus the lowercased entry name. Eleven entries are enabled;
 * REQUEST_FLOAT is the only one that is not.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Approval
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SouthWest
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.ui.graphics.vector.ImageVector

import com.garleza.superapp.R

/** Internal Pay shortcut catalog. */
internal enum class PayMenuAction(
    @StringRes val labelRes: Int,
    val icon: ImageVector,
    val enabled: Boolean,
    val target: String,
) {
    SEND_MONEY(R.string.shortcut_send, Icons.Filled.NorthEast, true, "pay_menu_send_money"),
    AIRTIME(R.string.shortcut_airtime, Icons.Filled.PhoneIphone, true, "pay_menu_airtime"),
    MERCHANT(R.string.payment_flow_pay_merchant_title, Icons.Filled.Storefront, true, "pay_menu_merchant"),
    /**
     * Uses the same ReceiptLong icon as CASH_OUT_REQUESTS; only the label and target differ.
     */
    PAY_BILL(R.string.payment_flow_pay_bill_title, Icons.Filled.ReceiptLong, true, "pay_menu_pay_bill"),
    WITHDRAW(R.string.shortcut_withdraw, Icons.Filled.SouthWest, true, "pay_menu_withdraw"),
    /**
     * Shares the AccountBalance icon with REQUEST_FLOAT.
     */
    MOBILE_TO_BANK(R.string.payment_flow_mobile_to_bank_title, Icons.Filled.AccountBalance, true, "pay_menu_mobile_to_bank"),
    FLOAT_TRANSFER(R.string.float_transfer_title, Icons.Filled.SwapHoriz, true, "pay_menu_float_transfer"),
    CASH_IN(R.string.cash_in_title, Icons.Filled.Payments, true, "pay_menu_cash_in"),
    CASH_OUT_REQUESTS(R.string.cash_out_requests_title, Icons.Filled.ReceiptLong, true, "pay_menu_cash_out_requests"),
    /**
     * The only entry built with enabled set to false; its target still follows the pay_menu_
     * pattern.
     */
    REQUEST_FLOAT(R.string.request_float_title, Icons.Filled.AccountBalance, false, "pay_menu_request_float"),
    /**
     * The target uses unit_payouts rather than the entry name, matching its unit_payouts_title
     * label resource.
     */
    PAYOUTS(R.string.unit_payouts_title, Icons.Filled.Approval, true, "pay_menu_unit_payouts"),
    SCAN_QR(R.string.pay_menu_scan_qr, Icons.Filled.QrCode2, true, "pay_menu_scan_qr"),
}
