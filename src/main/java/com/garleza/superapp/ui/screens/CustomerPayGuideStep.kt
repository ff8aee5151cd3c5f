/*
 * Single-constant enum, so the pay guide has one step, HUB.
 */
package com.garleza.superapp.ui.screens

enum class CustomerPayGuideStep { HUB }
