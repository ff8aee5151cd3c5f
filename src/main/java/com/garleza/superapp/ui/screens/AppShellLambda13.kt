/*
 * A singleton function taking a Boolean that ignores it and always returns null.
 */
package com.garleza.superapp.ui.screens

import kotlin.jvm.internal.Lambda

internal object AppShellLambda13 : Lambda<Nothing?>(1), (Boolean) -> Nothing? {
    override fun invoke(value: Boolean): Nothing? = null
}
