/*
 * A singleton callback with no parameters whose invoke body is empty.
 */
package com.garleza.superapp.ui.screens

import kotlin.jvm.internal.Lambda

 internal object AppShellLambda3 : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}
}
