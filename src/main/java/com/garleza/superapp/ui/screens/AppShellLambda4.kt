/*
 * A singleton callback taking a CustomerAppResumeState that ignores it entirely.
 */
package com.garleza.superapp.ui.screens

import kotlin.jvm.internal.Lambda

internal object AppShellLambda4 : Lambda<Unit>(1), (CustomerAppResumeState) -> Unit {
    override fun invoke(state: CustomerAppResumeState) { }
}
