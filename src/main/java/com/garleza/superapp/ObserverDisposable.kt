/*
 * Compose disposal result that detaches a lifecycle observer from the activity when its effect
 * leaves composition.
 */
package com.garleza.superapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

class ObserverDisposable(
    private val activity: MainActivity,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    activity.lifecycle.removeObserver(observer)
  }
}
