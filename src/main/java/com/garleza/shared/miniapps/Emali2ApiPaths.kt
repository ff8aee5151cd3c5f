/*
 * Relative endpoint paths held as compile-time constants and grouped into two nested objects.
 * Segments in braces are placeholders that a caller substitutes before sending a request.
 */
package com.garleza.shared.miniapps

object Emali2ApiPaths {
    /**
     * Every path here except LIST is scoped to one mini app through the {miniAppId} segment.
     */
    object MiniAppsBff {
        const val LIST = "/v1/miniapps"
        const val GET_MANIFEST = "/v1/miniapps/{miniAppId}/manifest"
        const val GET_BUNDLE = "/v1/miniapps/{miniAppId}/bundle"
        const val MINT_SESSION = "/v1/miniapps/{miniAppId}/session"
        const val PROXY = "/v1/miniapps/{miniAppId}/proxy"
        const val CREATE_PAYMENT_INTENT = "/v1/miniapps/{miniAppId}/payment-intents"
        /**
         * Needs two substitutions, {miniAppId} and {intentId}, and shares its prefix with
         * CREATE_PAYMENT_INTENT.
         */
        const val GET_PAYMENT_INTENT = "/v1/miniapps/{miniAppId}/payment-intents/{intentId}"
    }

    object Core {
        /**
         * The plural /v1/wallets and the singular /v1/wallet on the next line are distinct
         * prefixes, each with its own sub-paths below.
         */
        const val WALLETS = "/v1/wallets"
        const val WALLET = "/v1/wallet"
        const val WALLET_BALANCE = "/v1/wallet/balance"
        const val WALLET_TRANSFER = "/v1/wallet/transfer"
        const val WALLET_PAYMENT = "/v1/wallet/payment"
        const val WALLET_TOPUP = "/v1/wallet/topup"
        const val WALLET_PRIMARY = "/v1/wallets/me"
        const val WALLET_PRIMARY_BALANCE = "/v1/wallets/me/balance"
        const val WALLET_SUMMARY_ALIAS = "/v1/wallets/me/summary"
        const val WALLET_TRANSACTIONS = "/v1/wallets/transactions"
        const val WALLET_PORTFOLIO_SUMMARY = "/v1/wallets/portfolio-summary"
        const val BILLER_FAVORITES = "/v1/billers/favorites"
        const val TRANSFERS = "/v1/transfers"
        const val BENEFICIARIES = "/v1/beneficiaries"
        const val PAYMENTS = "/v1/payments"
        const val PAYMENTS_RECURRING = "/v1/payments/recurring"
        const val PAYMENTS_REMINDERS = "/v1/payments/reminders"
        /**
         * Distinct from PAYMENTS_REMINDERS, which sits under /v1/payments.
         */
        const val REMINDERS = "/v1/reminders"
    }
}
