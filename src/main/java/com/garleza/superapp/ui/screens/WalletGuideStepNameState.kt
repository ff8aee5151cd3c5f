package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the wallet guide, which starts at the hero step.
internal fun walletGuideStepNameState(): MutableState<String?> = mutableStateOf("HERO")
