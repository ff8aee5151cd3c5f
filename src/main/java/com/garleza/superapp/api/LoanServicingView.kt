package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** One loan's servicing: its current snapshot and the repayments recorded against it. */
@Serializable
data class LoanServicingView(
    val loan: LoanSnapshotView? = null,
    val repayments: List<LoanRepaymentView>? = null,
)
