/*
 * Checks Eswatini phone numbers written in three ways and turns each into an eight-digit national
 * number plus its +268 E.164 form. The mobile parser builds on the phone parser and adds a
 * leading-7 check. The normalize functions keep only the E.164 string, and
 * requireEswatiniMobileNumber throws when parsing fails.
 */
@file:JvmName("EswatiniMobileNumberKt")

package com.garleza.superapp.api

/**
 * Eight digits, and the first one may not be zero.
 */
private val ESWATINI_LOCAL_PHONE_PATTERN = Regex("^[1-9][0-9]{7}$")
private val ESWATINI_COUNTRY_PHONE_PATTERN = Regex("^268[1-9][0-9]{7}$")
private val ESWATINI_E164_PHONE_PATTERN = Regex("^\\+268[1-9][0-9]{7}$")

// Accepts +268XXXXXXXX, 268XXXXXXXX or the bare 8-digit national number.
fun parseEswatiniPhoneNumber(value: String?): EswatiniPhoneNumber? {
    val input = value ?: ""
    val nationalNumber = when {
        ESWATINI_E164_PHONE_PATTERN.matches(input) -> input.removePrefix("+268")
        // For example, "26876123456" gives national "76123456" and e164 "+26876123456".
        ESWATINI_COUNTRY_PHONE_PATTERN.matches(input) -> input.removePrefix("268")
        ESWATINI_LOCAL_PHONE_PATTERN.matches(input) -> input
        else -> return null
    }
    return EswatiniPhoneNumber("+268$nationalNumber", nationalNumber)
}

fun normalizeEswatiniPhoneNumber(value: String?): String? = parseEswatiniPhoneNumber(value)?.e164

fun parseEswatiniMobileNumber(value: String?): EswatiniMobileNumber? {
    val phone = parseEswatiniPhoneNumber(value) ?: return null
    // "+26822123456" parses as a phone number but is rejected here.
    if (!phone.nationalNumber.startsWith("7")) return null
    return EswatiniMobileNumber(phone.e164, phone.nationalNumber)
}

fun normalizeEswatiniMobileNumber(value: String?): String? = parseEswatiniMobileNumber(value)?.e164

fun requireEswatiniMobileNumber(value: String?, fieldName: String = "Mobile number"): String {
    return normalizeEswatiniMobileNumber(value)
        ?: throw IllegalArgumentException(
            "$fieldName must be an Eswatini mobile number in +2687xxxxxxx, 2687xxxxxxx, or 7xxxxxxx format."
        )
}
