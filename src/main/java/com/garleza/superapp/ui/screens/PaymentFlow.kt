/*
 * Gives each payment form its title, call-to-action label, enabled flag and helper text, with the
 * three texts as string resource IDs. Every entry sets enabled to true. A
 * PendingCustomerPaymentQuote carries one of these as its flow, and the titles match those of the
 * same-named PayRoute entries.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import com.garleza.superapp.R

/**
 * Entries pass arguments by position in the order title, CTA, enabled, helper; the three IDs are
 * all Int, so swapping two of them still compiles.
 */
internal enum class PaymentFlow(
    @StringRes val titleRes: Int,
    @StringRes val ctaRes: Int,
    val enabled: Boolean,
    @StringRes val helperRes: Int,
) {
    SEND_MONEY(
        R.string.payment_flow_send_money_title,
        R.string.payment_flow_send_money_cta,
        true,
        R.string.payment_flow_send_money_helper,
    ),
    PAY_BILL(
        R.string.payment_flow_pay_bill_title,
        R.string.payment_flow_pay_bill_cta,
        true,
        R.string.payment_flow_pay_bill_helper,
    ),
    PAY_MERCHANT(
        R.string.payment_flow_pay_merchant_title,
        R.string.payment_flow_pay_merchant_cta,
        true,
        R.string.payment_flow_pay_merchant_helper,
    ),
    BUY_AIRTIME(
        R.string.payment_flow_buy_airtime_title,
        R.string.payment_flow_buy_airtime_cta,
        true,
        R.string.payment_flow_buy_airtime_helper,
    ),
    // Agent withdrawal uses a review CTA rather than a direct submit CTA.
    AGENT_WITHDRAW(
        R.string.payment_flow_agent_withdraw_title,
        R.string.payment_flow_agent_withdraw_review_cta,
        true,
        R.string.payment_flow_agent_withdraw_helper,
    ),
    MOBILE_TO_BANK(
        R.string.payment_flow_mobile_to_bank_title,
        R.string.payment_flow_mobile_to_bank_cta,
        true,
        R.string.payment_flow_mobile_to_bank_helper,
    ),
    FLOAT_TRANSFER(
        R.string.float_transfer_title,
        R.string.float_transfer_cta,
        true,
        R.string.float_transfer_helper,
    ),
}
