/*
 * Each call returns a new Compose Boolean state that starts false, meaning hidden.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ActivityGuideVisibleStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
