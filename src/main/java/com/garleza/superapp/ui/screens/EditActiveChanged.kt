/*
 * Handler that writes the toggled active flag straight into the shared Compose state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EditActiveChanged(
	private val editActive: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
	override fun invoke(p1: Boolean) {
		editActive.value = p1
	}
}
