/*
 * Handler that uppercases period input before storing it, so "monthly" becomes "MONTHLY".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EditPeriodChanged(
	private val editPeriod: MutableState<String>,
) : Function1<String, Unit> {
	override fun invoke(p1: String) {
		editPeriod.value = p1.uppercase()
	}
}
