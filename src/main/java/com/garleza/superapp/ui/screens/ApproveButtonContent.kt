/*
 * Renders the inside of an approve button placed in a row, switching between a small white spinner
 * and a white label. Because it reads the state's value during composition, Compose redraws this
 * content whenever the caller changes that flag.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shows a spinner while an action runs, otherwise the button label.
@Composable
internal fun RowScope.ApproveButtonContent(actionInProgress: MutableState<Boolean>) {
                            // The caller owns this flag and this function only reads it, so the
                            // label comes back only once the caller sets it to false again.
                            if (actionInProgress.value) {
                                // No progress value is passed, so the spinner animates
                                // continuously until the flag turns false.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                // Also shown before any action has started, since the flag begins
                                // in whatever state the caller created it with.
                                Text("Approve", color = Color.White)
                            }
                        }
