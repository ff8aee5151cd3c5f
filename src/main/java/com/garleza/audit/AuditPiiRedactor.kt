package com.garleza.audit

object AuditPiiRedactor {
    const val REDACTED = "[REDACTED]"
    const val REDACTED_EMAIL = "[REDACTED_EMAIL]"
    const val REDACTED_NUMBER = "[REDACTED_NUMBER]"

    private val SENSITIVE_KEY_FRAGMENTS = listOf(
        "password",
        "passcode",
        "pin",
        "otp",
        "token",
        "secret",
        "authorization",
        "credential",
        "account",
        "national",
        "card",
        "msisdn",
        "phone",
        "email",
    )

    private val EMAIL_PATTERN = Regex(
        pattern = """[A-Z0-9._%+-]+@[A-Z0-9.-]+\.[A-Z]{2,}""",
        option = RegexOption.IGNORE_CASE,
    )
    private val TOKEN_PATTERN =
        Regex("""(?i)(bearer\s+|token=|access_token=|refresh_token=)[^\s,&]+""")
    private val LONG_NUMBER_PATTERN = Regex("""\d{8,}""")
    private val UNSAFE_IDENTIFIER_CHARS = Regex("""[^A-Za-z0-9_-]""")

    fun isSensitiveKey(key: String): Boolean {
        val normalized = key.lowercase()
        return SENSITIVE_KEY_FRAGMENTS.any { normalized.contains(it) }
    }

    fun sanitizeKey(key: String): String =
        key
            .trim()
            .lowercase()
            .replace(Regex("""[^a-z0-9_]"""), "_")
            .replace(Regex("""_+"""), "_")
            .trim('_')
            .ifBlank { "metadata" }
            .take(AuditConstants.MAX_METADATA_KEY_LENGTH)

    fun sanitizeValue(
        key: String,
        value: String,
    ): String? {
        val normalized = value.trim().ifBlank { return null }
        if (isSensitiveKey(key)) return REDACTED
        return redactText(normalized)?.take(AuditConstants.MAX_METADATA_VALUE_LENGTH)
    }

    fun redactText(text: String?): String? {
        if (text == null) return null
        val trimmed = text.trim().ifBlank { return null }
        return trimmed
            .replace(TOKEN_PATTERN) { matchResult -> "${matchResult.groupValues.getOrNull(1).orEmpty()}$REDACTED" }
            .replace(EMAIL_PATTERN, "[REDACTED_EMAIL]")
            .replace(LONG_NUMBER_PATTERN, "[REDACTED_NUMBER]")
            .take(AuditConstants.MAX_METADATA_VALUE_LENGTH)
    }

    fun sanitizeIdentifier(value: String?): String? {
        val trimmed = value?.trim()?.ifBlank { return null } ?: return null
        val redacted = redactText(trimmed) ?: return null
        val sanitized = redacted
            .replace(UNSAFE_IDENTIFIER_CHARS, "_")
            .replace(Regex("""_+"""), "_")
            .trim('_')
        return sanitized.takeIf { it.isNotBlank() }?.take(AuditConstants.MAX_IDENTIFIER_LENGTH)
    }
}
