package com.garleza.superapp.ui.screens

// Keeps only digits and limits the PIN to four characters.
internal class SecurityEditorConfirmPinFilter(
    private val onConfirmServicePinChanged: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(next: String) {
        // Non-digits are dropped before truncation, so "12-34-56" gives "1234".
        onConfirmServicePinChanged(next.filter(Char::isDigit).take(4))
    }
}
