/*
 * Signals a rejected quote as an IllegalArgumentException that also records which failure kind
 * occurred.
 */
package com.garleza.superapp.api

class AgentWithdrawQuoteValidationException(
    val failure: AgentWithdrawQuoteFailure,
    message: String,
) : IllegalArgumentException(message)
