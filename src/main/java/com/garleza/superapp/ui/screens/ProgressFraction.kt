/*
 * Maps a percentage to a clamped fraction: 45 gives 0.45, 150 gives 1.
 */
package com.garleza.superapp.ui.screens

internal class ProgressFraction(
    private val progress: Float
) : () -> Float {
    override fun invoke(): Float {
        return (progress / 100f).coerceIn(0f, 1f)
    }
}
