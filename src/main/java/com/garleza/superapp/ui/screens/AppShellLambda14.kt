/*
 * A singleton callback that receives an AppThemeMode value, ignores it and returns Unit.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.preferences.AppThemeMode
import kotlin.jvm.internal.Lambda

internal object AppShellLambda14 : Lambda<Unit>(1), (AppThemeMode) -> Unit {
    override fun invoke(value: AppThemeMode) {}
}
