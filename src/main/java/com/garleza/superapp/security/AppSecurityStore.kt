/*
 * Keeps a four-digit service PIN, stored only as a salted SHA-256 hash, and a biometric-unlock
 * flag, either in encrypted preferences or in memory fields when those preferences can't be
 * opened. Each setter writes its change and then returns readSettings(), which reads back through
 * readPinHash and readBiometricEnabled. In preferences mode those read helpers also refresh the
 * memory fields, and a missing hash or salt clears its partner in memory. Biometric unlock can
 * only be switched on while a PIN exists.
 */
package com.garleza.superapp.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

class AppSecurityStore(context: Context) {
    // Null when secure storage is unavailable; state is then kept in memory only.
    private val prefs: SharedPreferences? by lazy {
        RecoverableEncryptedPreferences.create(
            context,
            PREFS_NAME,
            TAG,
            "Secure app-security storage unavailable; using in-memory fallback only.",
        )
    }

    private var cachedBiometricEnabled: Boolean? = null
    private var memoryPinHash: String? = null
    private var memorySalt: String? = null
    private var memoryBiometricEnabled = false

    fun readSettings(): AppSecuritySettings = AppSecuritySettings(
        !readPinHash().isNullOrBlank(),
        readBiometricEnabled(),
    )

    /** Returns the settings as they stand after the change, as do the other setters. */
    fun saveServicePin(pin: String): AppSecuritySettings {
        // Input such as "123" or "12a4" throws IllegalArgumentException before anything is stored.
        require(pin.length == PIN_LENGTH && pin.all(Char::isDigit)) {
            "Service PIN must be exactly $PIN_LENGTH digits."
        }

        // An existing salt is reused, so changing the PIN keeps the salt and only the hash
        // changes.
        val salt = ensureSalt()
        val updatedHash = hashPin(pin, salt)
        val currentPrefs = prefs
        if (currentPrefs == null) {
            memoryPinHash = updatedHash
            memorySalt = salt
            return readSettings()
        }

        memoryPinHash = updatedHash
        memorySalt = salt
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // readSettings() below already sees the new hash.
        currentPrefs.edit()
            .putString(KEY_PIN_HASH, updatedHash)
            .putString(KEY_PIN_SALT, salt)
            .apply()
        return readSettings()
    }

    fun verifyServicePin(pin: String): Boolean {
        // Returns false when no PIN has been set or its salt is missing, so an absent PIN never
        // verifies.
        val storedHash = readPinHash() ?: return false
        val salt = readSalt() ?: return false
        // The entered PIN is hashed with the stored salt and compared to the stored Base64 digest
        // as a string.
        return storedHash == hashPin(pin, salt)
    }

    fun clearServicePin(): AppSecuritySettings {
        val currentPrefs = prefs
        if (currentPrefs == null) {
            memoryPinHash = null
            memorySalt = null
            memoryBiometricEnabled = false
            return readSettings()
        }

        // Clearing the PIN also turns biometric unlock off, so the flag can't stay on without a
        // PIN.
        currentPrefs.edit()
            .remove(KEY_PIN_HASH)
            .remove(KEY_PIN_SALT)
            .putBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, false)
            .apply()

        memoryPinHash = null
        memorySalt = null
        cachedBiometricEnabled = false
        return readSettings()
    }

    fun setBiometricUnlockEnabled(enabled: Boolean): AppSecuritySettings {
        // For example, asking to enable with no PIN stored saves false.
        val nextValue = enabled && readSettings().hasServicePin
        val currentPrefs = prefs
        if (currentPrefs == null) {
            memoryBiometricEnabled = nextValue
            return readSettings()
        }

        cachedBiometricEnabled = nextValue
        currentPrefs.edit()
            .putBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, nextValue)
            .apply()
        return readSettings()
    }

    private fun readBiometricEnabled(): Boolean {
        val currentPrefs = prefs ?: return memoryBiometricEnabled
        val value = currentPrefs.getBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, false)
        cachedBiometricEnabled = value
        memoryBiometricEnabled = value
        return value
    }

    private fun readPinHash(): String? {
        val currentPrefs = prefs ?: return memoryPinHash
        val value = currentPrefs.getString(KEY_PIN_HASH, null)
        memoryPinHash = value
        if (value == null) {
            memorySalt = null
        }
        return value
    }

    private fun readSalt(): String? {
        val currentPrefs = prefs ?: return memorySalt
        val value = currentPrefs.getString(KEY_PIN_SALT, null)
        memorySalt = value
        if (value == null) {
            memoryPinHash = null
        }
        return value
    }

    private fun ensureSalt(): String {
        val existing = readSalt()
        if (!existing.isNullOrBlank()) {
            return existing
        }

        // Sixteen random bytes encode to a 24-character Base64 string with no line break.
        val saltBytes = ByteArray(SALT_BYTES).also(secureRandom::nextBytes)
        val encoded = Base64.encodeToString(saltBytes, Base64.NO_WRAP)
        val currentPrefs = prefs
        if (currentPrefs == null) {
            memorySalt = encoded
        } else {
            // The new salt is persisted here on its own, and saveServicePin writes it again
            // together with the hash.
            currentPrefs.edit()
                .putString(KEY_PIN_SALT, encoded)
                .apply()
        }
        return encoded
    }

    private fun hashPin(pin: String, salt: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The salt and PIN are joined with a colon before hashing; the 32-byte digest encodes to
        // 44 Base64 characters.
        val payload = "$salt:$pin".toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(digest.digest(payload), Base64.NO_WRAP)
    }

    companion object {
        private const val TAG = "AppSecurityStore"
        private const val PREFS_NAME = "emali2_app_security"
        private const val KEY_PIN_HASH = "service_pin_hash"
        private const val KEY_PIN_SALT = "service_pin_salt"
        private const val KEY_BIOMETRIC_UNLOCK_ENABLED = "biometric_unlock_enabled"
        private const val PIN_LENGTH = 4
        private const val SALT_BYTES = 16

        /**
         * Shared by all instances of this store.
         */
        private val secureRandom = SecureRandom()
    }
}
