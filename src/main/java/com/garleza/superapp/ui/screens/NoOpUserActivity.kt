/*
 * Holds a user-activity callback whose body does nothing.
 */
package com.garleza.superapp.ui.screens

private val NoOpUserActivity: () -> Unit = {}
