/*
 * Carries one guide step's key, texts, position among all steps and an optional primary action
 * label.
 */
package com.garleza.superapp.ui.screens

internal data class SpotlightGuideContentState(
    val stepKey: String,
    val title: String,
    val body: String,
    val stepIndex: Int,
    val stepCount: Int,
    val primaryActionLabel: String?,
)
