package com.garleza.superapp.ui.screens

// Converts a percentage into a 0..1 progress fraction.
fun loanRepaymentProgress(repaymentProgressPercent: Float): () -> Float = {
    (repaymentProgressPercent / 100f).coerceIn(0f, 1f)
}
