package com.garleza.superapp.ui.screens

// Keeps only digits and limits the PIN to four characters.
internal class SecurityEditorServicePinFilter(
    private val onServicePinChanged: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(next: String) {
        // Digits are filtered before take, so "1a2b345" becomes "1234".
        onServicePinChanged(next.filter(Char::isDigit).take(4))
    }
}
