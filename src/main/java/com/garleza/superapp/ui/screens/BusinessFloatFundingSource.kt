/*
 * Two sources for business float funding: organization account or bank provider.
 */
package com.garleza.superapp.ui.screens

internal enum class BusinessFloatFundingSource {
    ORGANIZATION_ACCOUNT,
    BANK_PROVIDER_NPS,
}
