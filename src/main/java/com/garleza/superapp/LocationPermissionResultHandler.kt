/*
 * Accepts a permission-result map and discards it, always returning Unit.
 */
package com.garleza.superapp

internal object LocationPermissionResultHandler {
    operator fun invoke(it: Map<String, Boolean>) = Unit
}
