/*
 * Keeps only billers that have a non-blank short code or a non-null id.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

internal object BillerIdentityFilter : Function1<OrganizationSummaryView, Boolean> {
    override fun invoke(it: OrganizationSummaryView) = !it.shortCode.isNullOrBlank() || it.id != null
}
