/*
 * Writes each edited reference into shared state exactly as typed, with no trimming or filtering.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AirtimeReferenceChangeHandler(
    private val reference: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        reference.value = it
    }
}
