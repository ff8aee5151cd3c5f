/*
 * Handler that keeps only the first two UTF-16 chars of icon input, so "abc" becomes "ab".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EditIconChanged(
	private val editIcon: MutableState<String>,
) : Function1<String, Unit> {
	override fun invoke(p1: String) {
		editIcon.value = p1.take(2)
	}
}
