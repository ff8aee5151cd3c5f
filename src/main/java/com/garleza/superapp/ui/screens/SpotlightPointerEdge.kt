/*
 * Gives the two edges, top or bottom, for a spotlight pointer.
 */
package com.garleza.superapp.ui.screens

enum class SpotlightPointerEdge { TOP, BOTTOM }
