/*
 * Suspends, so call it from a coroutine; scrollTo jumps to offset 0 without animating.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.ScrollState

internal suspend fun appShellScrollToTop(contentScrollState: ScrollState) {
    contentScrollState.scrollTo(0)
}
