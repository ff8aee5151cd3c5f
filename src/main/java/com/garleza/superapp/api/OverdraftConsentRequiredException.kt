/*
 * Wraps a consent error body in an unchecked exception whose message is its detail, or a fixed
 * prompt when detail is null.
 */
package com.garleza.superapp.api

class OverdraftConsentRequiredException(
    val consent: OverdraftConsentErrorView,
) : RuntimeException(consent.detail ?: "Review and accept the overdraft terms to complete this transaction.")
