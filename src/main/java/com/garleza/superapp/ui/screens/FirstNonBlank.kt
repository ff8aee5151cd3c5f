package com.garleza.superapp.ui.screens

/** The first value that holds more than whitespace, trimmed; null when none does. */
internal fun firstNonBlank(vararg values: String?): String? =
    values.firstNotNullOfOrNull { value -> value?.trim()?.takeIf { it.isNotEmpty() } }
