/*
 * Nullable Compose state holding a product key, which starts as null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal fun selectedProductKeyState() = mutableStateOf<String?>(null)
