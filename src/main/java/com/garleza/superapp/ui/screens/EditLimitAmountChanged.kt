/*
 * Handler that stores the limit text exactly as typed, without trimming; budgetUpdate trims it
 * before sending.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EditLimitAmountChanged(
	private val editLimitAmount: MutableState<String>,
) : Function1<String, Unit> {
	override fun invoke(p1: String) {
		editLimitAmount.value = p1
	}
}
