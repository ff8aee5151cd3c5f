/*
 * Keeps the push token and its backend registration state in one private SharedPreferences file,
 * so callers can tell whether the current token has already been sent for a given owner. saveToken
 * stores a new token and resets registration. markRegistered records which token and owner were
 * sent, and isRegistered checks against them. markUnregistered resets registration but keeps the
 * token, and clear wipes the file. Every write uses apply, so later reads in the same process see
 * it even before it reaches disk.
 */
package com.garleza.superapp.notifications

import android.content.Context
import android.util.Log

object FcmTokenStore {
    private const val PREFS_NAME = "emali2_fcm_prefs"
    private const val KEY_TOKEN = "fcm_token"
    private const val KEY_REGISTERED = "token_registered"
    private const val KEY_REGISTERED_TOKEN = "registered_fcm_token"
    private const val KEY_REGISTERED_OWNER = "registered_owner"
    private const val TAG = "FcmTokenStore"

    /**
     * A new token voids any earlier registration, so isRegistered stays false until markRegistered
     * runs again.
     */
    fun saveToken(context: Context, token: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, token)
            .putBoolean(KEY_REGISTERED, false)
            .remove(KEY_REGISTERED_TOKEN)
            .remove(KEY_REGISTERED_OWNER)
            .apply()
        Log.d(TAG, "FCM token saved locally (pending backend registration)")
    }

    fun getToken(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TOKEN, null)
    }

    fun isRegistered(context: Context, token: String? = null, owner: String? = null): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(KEY_REGISTERED, false)) return false
        // A null token or owner skips that check; for example, after markRegistered(owner = "A"),
        // isRegistered(owner = "B") is false while isRegistered() is true.
        if (token != null && prefs.getString(KEY_REGISTERED_TOKEN, null) != token) return false
        if (owner != null && prefs.getString(KEY_REGISTERED_OWNER, null) != owner) return false
        return true
    }

    fun markRegistered(context: Context, token: String? = null, owner: String? = null) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().apply {
            putBoolean(KEY_REGISTERED, true)
            // A null argument leaves any previously stored value in place rather than removing it.
            token?.let { putString(KEY_REGISTERED_TOKEN, it) }
            owner?.let { putString(KEY_REGISTERED_OWNER, it) }
            apply()
        }
        Log.d(TAG, "FCM token marked as registered with backend for current owner")
    }

    fun markUnregistered(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_REGISTERED, false)
            .remove(KEY_REGISTERED_TOKEN)
            .remove(KEY_REGISTERED_OWNER)
            .apply()
        Log.d(TAG, "FCM token marked as pending backend registration")
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}
