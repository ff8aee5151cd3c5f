/*
 * Holds a titled BigDecimal amount due at a zone-less local date-time.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal
import java.time.LocalDateTime

internal data class UpcomingObligation(
    val title: String,
    val amount: BigDecimal,
    val dueDate: LocalDateTime,
)
