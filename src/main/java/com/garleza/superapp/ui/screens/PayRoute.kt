/*
 * Lists the screens reachable from the payments menu, MENU included, each paired with a string
 * resource ID for its title; seven entries reuse the exact title resources of the same-named
 * PaymentFlow entries.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

// Child routes of the payments menu; titleRes is the title shown for each route.
enum class PayRoute(val titleRes: Int) {
    MENU(R.string.payments_title),
    SEND_MONEY(R.string.payment_flow_send_money_title),
    /**
     * SEND_TO_MANY and CASH_IN onward have no matching PaymentFlow entry.
     */
    SEND_TO_MANY(R.string.send_money_bulk_title),
    PAY_BILL(R.string.payment_flow_pay_bill_title),
    PAY_MERCHANT(R.string.payment_flow_pay_merchant_title),
    BUY_AIRTIME(R.string.payment_flow_buy_airtime_title),
    AGENT_WITHDRAW(R.string.payment_flow_agent_withdraw_title),
    MOBILE_TO_BANK(R.string.payment_flow_mobile_to_bank_title),
    FLOAT_TRANSFER(R.string.float_transfer_title),
    CASH_IN(R.string.cash_in_title),
    CASH_OUT_REQUESTS(R.string.cash_out_requests_title),
    PAYOUTS(R.string.unit_payouts_title),
    SCAN_QR(R.string.qr_title),
}
