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
 * number (spaces and dashes dropped, normalized to +268…); a bank account is digits only, of the participant's length and
 * starting with one of its prefixes, where it names them. A participant that takes no transfers
 * now fails whatever the account.
 */
fun validateNpsDestination(participant: NpsParticipantView, raw: String): NpsDestinationValidation {
    val text = raw.trim()
    fun invalid(error: NpsDestinationValidationError) = NpsDestinationValidation(text, false, error)
    if (text.isEmpty()) return invalid(NpsDestinationValidationError.REQUIRED)
    if (!participant.transferAvailable) return invalid(NpsDestinationValidationError.UNAVAILABLE)
    if (participant.destinationType == NpsDestinationType.MOBILE_MONEY) {
        val typed = text.filterNot { it.isWhitespace() || it == '-' }
        normalizeEswatiniMobileNumber(typed)?.let { return NpsDestinationValidation(it, true, null) }
        val digits = typed.removePrefix("+")
        return invalid(
            when {
                !digits.all { it.isDigit() } -> NpsDestinationValidationError.DIGITS_ONLY
                digits.removePrefix("268").length != 8 -> NpsDestinationValidationError.LENGTH
                else -> NpsDestinationValidationError.PREFIX
            },
        )
    }
    if (!text.all { it.isDigit() }) return invalid(NpsDestinationValidationError.DIGITS_ONLY)
    val length = participant.accountNumberLength
    if (length != null && length > 0 && text.length != length) return invalid(NpsDestinationValidationError.LENGTH)
    if (participant.accountPrefixes.isNotEmpty() && participant.accountPrefixes.none { text.startsWith(it) }) {
        return invalid(NpsDestinationValidationError.PREFIX)
    }
    return NpsDestinationValidation(text, true, null)
}
