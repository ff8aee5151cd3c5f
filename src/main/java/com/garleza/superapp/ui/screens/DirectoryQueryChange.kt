/*
 * Writes each query string it receives into the shared state, replacing the previous value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class DirectoryQueryChange(
    private val directoryQuery: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(query: String) {
        directoryQuery.value = query
    }
}
