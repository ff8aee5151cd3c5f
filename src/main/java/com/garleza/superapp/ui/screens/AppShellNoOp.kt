/*
 * A file-private lambda that does nothing when invoked.
 */
package com.garleza.superapp.ui.screens

private val appShellNoOp: () -> Unit = {}
