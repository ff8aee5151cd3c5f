/*
 * Top or bottom edge choice; private, so visible only within this file.
 */
package com.garleza.superapp.ui.screens

private enum class GuidePointerEdge {
    Top,
    Bottom
}
