package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// The wallet guide starts hidden.
internal fun walletGuideVisibleState(): MutableState<Boolean> = mutableStateOf(false)
