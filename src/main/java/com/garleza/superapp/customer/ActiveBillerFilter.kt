/*
 * Keeps a biller unless its active flag is explicitly false, so a null flag passes.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

internal object ActiveBillerFilter : Function1<OrganizationSummaryView, Boolean> {
    override fun invoke(it: OrganizationSummaryView) = it.active != false
}
