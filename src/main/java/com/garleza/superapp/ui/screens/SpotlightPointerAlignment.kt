/*
 * Lists the three alignments, start, center and end, for a spotlight pointer.
 */
package com.garleza.superapp.ui.screens

enum class SpotlightPointerAlignment { START, CENTER, END }
