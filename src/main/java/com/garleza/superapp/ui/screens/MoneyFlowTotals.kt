/*
 * Holds BigDecimal totals of money coming in and going out.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

internal data class MoneyFlowTotals(val moneyIn: BigDecimal, val moneyOut: BigDecimal)
