/*
 * Registers an observer that reports analytics session start and end as the activity enters and
 * leaves the foreground, and removes it when the composition effect is disposed.
 */
package com.garleza.superapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garleza.superapp.analytics.AnalyticsTracker

class MainActivityLifecycleEffect(
    private val activity: MainActivity,
    private val analyticsTracker: AnalyticsTracker,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val tracker = this.analyticsTracker
        // Only ON_START and ON_STOP matter; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> tracker.trackSessionStart()
                Lifecycle.Event.ON_STOP -> {
                    tracker.trackSessionEnd(reason = "background")
                    // Flush queued events before the app goes to the background.
                    tracker.flushBlocking(trigger = "app_background", budgetMs = 1_500)
                }
                else -> Unit
            }
        }

        // Registration happens when the effect enters composition; dispose below undoes it.
        activity.lifecycle.addObserver(observer)

        val disposeTracker = this.analyticsTracker
        return object : DisposableEffectResult {
            override fun dispose() {
                // The observer is removed first so no lifecycle event can reach the tracker after
                // it is disposed.
                activity.lifecycle.removeObserver(observer)
                disposeTracker.trackSessionEnd(reason = "dispose")
                // Last flush of remaining events before the tracker is disposed.
                disposeTracker.flushBlocking(trigger = "dispose", budgetMs = 1_500)
                // Disposal comes last, after the final session end and flush.
                disposeTracker.dispose()
            }
        }
    }
}
