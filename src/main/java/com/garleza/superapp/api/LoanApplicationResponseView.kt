package com.garleza.superapp.api

import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------
// Loan application response DTO
// ---------------------------------------------------------------------
@Serializable
data class LoanApplicationResponseView(
    @Serializable(FlexibleStringSerializer::class) val loanId: String? = null,
    @Serializable(FlexibleStringSerializer::class) val resourceId: String? = null,
    @Serializable(FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(FlexibleStringSerializer::class) val localLoanId: String? = null,
    @Serializable(FlexibleStringSerializer::class) val referenceNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val stage: String? = null,
    @Serializable(FlexibleStringSerializer::class) val integrationState: String? = null
)
