/*
 * Calls the callback after every pointer event, without end, until the surrounding coroutine is
 * cancelled.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitUserActivity(onUserActivity: () -> Unit) {
    while (true) {
        awaitPointerEvent()
        onUserActivity()
    }
}
