package com.garleza.superapp.api

/**
 * Error is nullable, so read valid for the verdict, not error.
 */
data class NpsDestinationValidation(
    val normalized: String,
    val valid: Boolean,
    val error: NpsDestinationValidationError?
)

/**
 * Checks a destination against its participant: a mobile-money number must be an Eswatini mobile
 * number (normalized to +268…); a bank account is digits only, of the participant's length and
 * starting with one of its prefixes, where it names them. A participant that takes no transfers
 * now fails whatever the account.
 */
fun validateNpsDestination(participant: NpsParticipantView, raw: String): NpsDestinationValidation {
    val text = raw.trim()
    fun invalid(error: NpsDestinationValidationError) = NpsDestinationValidation(text, false, error)
    if (text.isEmpty()) return invalid(NpsDestinationValidationError.REQUIRED)
    if (!participant.transferAvailable) return invalid(NpsDestinationValidationError.UNAVAILABLE)
    if (participant.destinationType == NpsDestinationType.MOBILE_MONEY) {
        val number = normalizeEswatiniMobileNumber(text) ?: return invalid(
            if (text.any { !it.isDigit() && it != '+' && it != ' ' }) NpsDestinationValidationError.DIGITS_ONLY else NpsDestinationValidationError.LENGTH,
        )
        return NpsDestinationValidation(number, true, null)
    }
    if (!text.all { it.isDigit() }) return invalid(NpsDestinationValidationError.DIGITS_ONLY)
    val length = participant.accountNumberLength
    if (length != null && length > 0 && text.length != length) return invalid(NpsDestinationValidationError.LENGTH)
    if (participant.accountPrefixes.isNotEmpty() && participant.accountPrefixes.none { text.startsWith(it) }) {
        return invalid(NpsDestinationValidationError.PREFIX)
    }
    return NpsDestinationValidation(text, true, null)
}
