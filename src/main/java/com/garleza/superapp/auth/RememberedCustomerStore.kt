package com.garleza.superapp.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The customer last signed in on this device, kept after sign-out so the next start offers the
 * unlock and re-auth screens instead of the first-time login. It holds no tokens.
 */
class RememberedCustomerStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun read(): RememberedCustomerAccount? {
        val raw = prefs.getString(KEY_ACCOUNT, null) ?: return null
        // A snapshot that no longer decodes reads as no remembered customer.
        return runCatching { json.decodeFromString<RememberedCustomerAccount>(raw) }
            .onFailure { Log.w(TAG, "Discarding unreadable remembered customer", it) }
            .getOrNull()
    }

    fun write(account: RememberedCustomerAccount) {
        prefs.edit().putString(KEY_ACCOUNT, json.encodeToString(account)).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_ACCOUNT).apply()
    }

    companion object {
        private const val PREFS_NAME = "emali2_remembered_customer"
        private const val KEY_ACCOUNT = "account"
        private const val TAG = "RememberedCustomerStore"
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Null when the user has no Keycloak id, because a remembered account is keyed by it.
         */
        fun createAccount(
            user: UserSummary,
            profileImageUrl: String?,
            profileImageDataUri: String?,
        ): RememberedCustomerAccount? {
            val keycloakUserId = user.keycloakUserId?.takeIf { it.isNotBlank() } ?: return null
            return RememberedCustomerAccount(
                keycloakUserId = keycloakUserId,
                displayLabel = user.displayName,
                identifier = user.identifier,
                authIdentifier = user.authIdentifier,
                maskedIdentifier = user.identifier?.let(::maskIdentifier),
                initials = user.initials,
                profileImageUrl = profileImageUrl ?: user.profileImageUrl,
                profileImageDataUri = profileImageDataUri,
                lastSuccessfulSignInAtEpochMs = System.currentTimeMillis(),
            )
        }

        /** Everything but the last four characters is hidden: "+26876123456" gives "••••••••3456". */
        internal fun maskIdentifier(identifier: String): String {
            val value = identifier.trim()
            if (value.length <= 4) return value
            return "•".repeat(value.length - 4) + value.takeLast(4)
        }
    }
}
