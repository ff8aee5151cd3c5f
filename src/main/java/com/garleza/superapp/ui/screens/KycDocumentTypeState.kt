/*
 * Each call returns a fresh Compose string state whose document type starts at NATIONAL_ID.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object KycDocumentTypeState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("NATIONAL_ID")
    }
}
