/*
 * Returns the text-change handler for the destination account field, which cleans each entered
 * value according to the selected participant's destination type before writing it into the shared
 * state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsParticipantView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber

internal fun onDestinationAccountChange(
    selectedParticipant: NpsParticipantView?,
    destinationAccount: MutableState<String>,
): (String) -> Unit = {
                            destinationAccount.value = if (selectedParticipant?.destinationType ==
                                NpsDestinationType.MOBILE_MONEY
                            ) {
                                // If normalization yields null, the raw input is stored unchanged.
                                normalizeEswatiniMobileNumber(it) ?: it
                            } else {
                                // Bank or no selection: non-digits are dropped, so "12-34 5"
                                // becomes "12345".
                                it.filter { char -> char.isDigit() }
                            }
                        }
