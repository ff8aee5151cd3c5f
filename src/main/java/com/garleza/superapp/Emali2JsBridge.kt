package com.garleza.superapp

import java.util.Locale

/**
 * For example, " Mini-App " becomes "mini_app", and colliding keys keep the last value.
 */
private fun Map<String, String>.normalizeKeys(): Map<String, String> =
    entries.associate { (key, value) ->
        key.trim().lowercase(Locale.ROOT).replace("-", "_") to value
    }

private fun Map<String, String>.firstValue(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { key ->
        this[key]?.trim()?.takeIf { it.isNotBlank() }
    }
