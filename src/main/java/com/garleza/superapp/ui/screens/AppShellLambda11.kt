/*
 * A shared one-argument function that ignores its String and always returns null.
 */
package com.garleza.superapp.ui.screens

import kotlin.jvm.internal.Lambda

internal object AppShellLambda11 : Lambda<Nothing?>(1), (String) -> Nothing? {
    override fun invoke(value: String): Nothing? = null
}
