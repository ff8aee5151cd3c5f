/*
 * Holds the group wallet goal as text state that starts as an empty string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Remember keeps the value across recompositions, and each call site gets separate state.
 */
@Composable
fun rememberGroupWalletGoal(): MutableState<String> = remember { mutableStateOf("") }
