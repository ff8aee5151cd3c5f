/*
 * Handler that copies each edited category text, unchanged, into the shared Compose state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EditCategoryChanged(
	private val editCategory: MutableState<String>,
) : Function1<String, Unit> {
	override fun invoke(p1: String) {
		editCategory.value = p1
	}
}
