/*
 * Each call clears any error and moves the form back one step; at step 0 it calls onBack instead
 * of going below zero.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class BackAction(
    private val onBack: () -> Unit,
    private val errorMessage: MutableState<String?>,
    private val step: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        errorMessage.value = null
        if (step.value == 0) {
            onBack()
        } else {
            step.value = step.value - 1
        }
    }
}
