/*
 * Width buckets that emali2WindowClass picks from the window's dp width.
 */
package com.garleza.superapp.ui.theme

enum class Emali2WindowClass {
    CompactPhone,
    Phone,
    Expanded,
}
