/*
 * Labels the primary button: the processing text while isSubmitting is true, and otherwise a
 * step-dependent action label.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.garleza.superapp.R

@Composable
internal fun RowScope.SubmitButtonContent(
    isSubmitting: MutableState<Boolean>,
    step: MutableState<Int>,
) {
    Text(
        if (isSubmitting.value) {
            stringResource(R.string.action_processing)
        } else {
            stringResource(
                if (step.value < 3) {
                    R.string.action_continue
                } else {
                    R.string.register_submit_registration
                },
            )
        },
        fontWeight = FontWeight.SemiBold,
    )
}
