/*
 * Callback that overwrites the shared notice state with each message it receives.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class NoticeHandler(
    private val noticeState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        noticeState.value = message
    }
}
