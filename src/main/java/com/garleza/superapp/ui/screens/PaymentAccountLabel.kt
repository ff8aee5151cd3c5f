/*
 * Shows the caption for the destination account field, choosing mobile-number or bank-account
 * wording from the selected participant's destination type.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.garleza.superapp.R
import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsParticipantView

@Composable
internal fun PaymentAccountLabel(selectedParticipant: NpsParticipantView?) {
                                Text(
                                    stringResource(
                                        if (selectedParticipant?.destinationType ==
                                            NpsDestinationType.MOBILE_MONEY
                                        ) {
                                            R.string.payment_mobile_number_label
                                        } else {
                                            // Any type other than mobile money, and also a null
                                            // selection, falls to the bank account label, matching
                                            // the digit-only filtering in
                                            // onDestinationAccountChange.
                                            R.string.payment_bank_account_number_label
                                        },
                                    ),
                                )
}
