/*
 * Returns a callback that sets the given flag to true; nothing here clears it.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal fun showConfirmApproveAction(showConfirmApprove: MutableState<Boolean>): () -> Unit = {
                        showConfirmApprove.value = true
                    }
