/*
 * Lists three kinds of quote-validation failure, and the validation exception carries one of them.
 */
package com.garleza.superapp.api

enum class AgentWithdrawQuoteFailure {
    MISSING,
    EXPIRED,
    MISMATCHED,
}
