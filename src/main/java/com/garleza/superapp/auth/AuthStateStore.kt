/*
 * Keeps an AppAuth AuthState as JSON in encrypted shared preferences, with an in-memory copy as
 * the fallback. Each write updates the memory copy first, then commits to secure storage and reads
 * the value back to check it. If that commit fails, the stored key is removed so that later reads
 * fall through to memory. Reads prefer the stored value and use memory when storage is missing,
 * throws, or holds nothing. One lock serializes all access, so the memory copy and the stored
 * value change together.
 */
package com.garleza.superapp.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.garleza.superapp.security.RecoverableEncryptedPreferences
import net.openid.appauth.AuthState

class AuthStateStore(private val context: Context) {
    /**
     * Null when secure storage could not be opened. It is evaluated on first access, and every
     * caller reaches it while holding storeLock.
     */
    private val prefs: SharedPreferences? by lazy {
        RecoverableEncryptedPreferences.create(
            context,
            PREFS_NAME,
            TAG,
            "Secure auth storage unavailable; tokens will not persist across app restarts."
        )
    }
    private val storeLock = Any()
    // Fallback copy used when secure storage is unavailable or unreadable.
    @Volatile private var memoryAuthStateJson: String? = null

    fun read(): AuthState? {
        // Only the lookup runs under the lock; deserialization runs outside it. Corrupt JSON is
        // logged and yields null rather than an exception.
        val json = synchronized(storeLock) { readStoredJsonLocked() } ?: return null
        return runCatching { AuthState.jsonDeserialize(json) }
            .onFailure { Log.w(TAG, "Failed to deserialize auth state", it) }
            .getOrNull()
    }

    fun write(state: AuthState) {
        val serialized = state.jsonSerializeString()
        synchronized(storeLock) {
            // Set before the storage check, so the state lasts for this process even when prefs is
            // null or the commit below fails.
            memoryAuthStateJson = serialized
            val securePrefs = prefs
            if (securePrefs == null) {
                Log.w(TAG, "Skipping auth state persistence (secure storage unavailable).")
                return
            }
            runCatching { 
                val committed = securePrefs.edit().putString(KEY_AUTH_STATE, serialized).commit()
                if (!committed) {
                    throw IllegalStateException("Encrypted auth-state commit returned false.")
                }
                // The value is read back after the commit, and a mismatch is treated like a failed
                // commit. Failures are logged and never thrown to the caller.
                val verified = securePrefs.getString(KEY_AUTH_STATE, null)
                if (verified != serialized) {
                    throw IllegalStateException("Encrypted auth-state verification failed after commit.")
                }
            }
                .onFailure {
                    Log.e(TAG, "Failed to persist auth state", it)
                    // An older stored value would win over the memory copy, so it is removed.
                    runCatching { securePrefs.edit().remove(KEY_AUTH_STATE).commit() }
                        .onFailure { e -> Log.w(TAG, "Failed to remove stale auth state", e) }
                }
        }
    }

    fun clear() {
        synchronized(storeLock) {
            memoryAuthStateJson = null
            // Memory is already cleared at this point, so with no secure storage there is nothing
            // left to remove.
            val securePrefs = prefs ?: return
            runCatching {
                val cleared = securePrefs.edit().remove(KEY_AUTH_STATE).commit()
                if (!cleared) {
                    throw IllegalStateException("Encrypted auth-state clear returned false.")
                }
            }.onFailure {
                Log.w(TAG, "Failed to clear auth state", it)
            }
        }
    }

    private fun readStoredJsonLocked(): String? {
        // Must be called with storeLock held. A stored value wins. Memory is used when storage is
        // null, the read throws, or the key is absent, for example after a failed write removed
        // it.
        val securePrefs = prefs ?: return memoryAuthStateJson
        return runCatching { securePrefs.getString(KEY_AUTH_STATE, null) }
            .onFailure { Log.w(TAG, "Failed to read auth state from secure storage", it) }
            .getOrNull() ?: memoryAuthStateJson
    }

    companion object {
        private const val PREFS_NAME = "emali2_auth"
        private const val KEY_AUTH_STATE = "auth_state"
        private const val TAG = "AuthStateStore"
    }
}
