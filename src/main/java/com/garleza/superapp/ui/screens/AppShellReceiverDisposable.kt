/*
 * Cleanup result for a Compose DisposableEffect: when the effect is disposed, it unregisters the
 * notification receiver from the stored context and swallows any exception the platform throws.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class AppShellReceiverDisposable(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: AppShellNotificationReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        with(scope) {
            // The receiver may already be unregistered; failures are ignored.
            runCatching {
                context.unregisterReceiver(receiver)
            }
        }
    }
}
