/*
 * Pairs each statement date preset with a label resource and a nullable function that builds a
 * start-to-end date pair ending today.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R
import java.time.LocalDate

internal enum class StatementDatePreset(
    val labelRes: Int,
    val computeRange: (() -> Pair<LocalDate, LocalDate>)?,
) {
    /**
     * Each call reads the clock again, so the range moves with the current date.
     */
    LAST_30(
        R.string.statement_preset_30,
        { LocalDate.now().minusDays(30) to LocalDate.now() },
    ),
    LAST_90(
        R.string.statement_preset_90,
        { LocalDate.now().minusDays(90) to LocalDate.now() },
    ),
    /**
     * Runs from the first day of the current year up to today.
     */
    YTD(
        R.string.statement_preset_ytd,
        { LocalDate.now().withDayOfYear(1) to LocalDate.now() },
    ),
    /**
     * Has no range function, so computeRange is null here.
     */
    CUSTOM(R.string.statement_preset_custom, null),
}
