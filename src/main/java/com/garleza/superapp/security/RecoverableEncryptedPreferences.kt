package com.garleza.superapp.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Opens encrypted SharedPreferences. A file that can no longer be decrypted (for example after
 * the key was lost with a backup restore) is deleted and created again, once. Returns null when
 * secure storage is unavailable, such as without an Android keystore; callers then keep their
 * state in memory.
 */
object RecoverableEncryptedPreferences {
    fun create(
        context: Context,
        prefsName: String,
        tag: String,
        unavailableLogMessage: String,
    ): SharedPreferences? {
        val appContext = context.applicationContext
        return runCatching { open(appContext, prefsName) }
            .recoverCatching { error ->
                Log.w(tag, "Encrypted preferences $prefsName unreadable; recreating them.", error)
                appContext.deleteSharedPreferences(prefsName)
                open(appContext, prefsName)
            }
            .onFailure { error -> Log.w(tag, unavailableLogMessage, error) }
            .getOrNull()
    }

    private fun open(context: Context, prefsName: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            prefsName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }
}
