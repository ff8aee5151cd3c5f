/*
 * Returns a callback that sets the given flag to true; the caller must reset it.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal fun showConfirmRejectAction(showConfirmReject: MutableState<Boolean>): () -> Unit = {
                        showConfirmReject.value = true
                    }
