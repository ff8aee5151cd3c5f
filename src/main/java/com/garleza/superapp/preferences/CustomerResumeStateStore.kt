/*
 * Keeps the customer screen's resume state, a tab plus an optional transaction reference, in a
 * private SharedPreferences file. The stored tab decides whether any state exists; write and clear
 * touch only those two keys, so the unlock time written by markUnlocked survives clear.
 */
package com.garleza.superapp.preferences

import android.content.Context
import android.content.SharedPreferences
import com.garleza.superapp.ui.screens.CustomerAppResumeState

class CustomerResumeStateStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun read(): CustomerAppResumeState? {
        // Without a tab there is nothing to resume, so any stored reference is ignored.
        val tab = prefs.getString(KEY_TAB, null) ?: return null
        return CustomerAppResumeState(
            tab = tab,
            transactionReference = prefs.getString(KEY_TRANSACTION_REFERENCE, null)?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Null clears; a null transactionReference removes only that key, because putString with null
     * acts as a remove.
     */
    fun write(state: CustomerAppResumeState?) {
        if (state == null) {
            clear()
            return
        }
        prefs.edit()
            .putString(KEY_TAB, state.tab)
            .putString(KEY_TRANSACTION_REFERENCE, state.transactionReference)
            .apply()
    }

    fun clear() {
        prefs.edit()
            .remove(KEY_TAB)
            .remove(KEY_TRANSACTION_REFERENCE)
            .apply()
    }

    /** Records when the customer last unlocked the app; the resume state itself is kept. */
    fun markUnlocked() {
        prefs.edit().putLong(KEY_UNLOCKED_AT, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val PREFS_NAME = "emali2_customer_resume_state"
        private const val KEY_TAB = "tab"
        private const val KEY_TRANSACTION_REFERENCE = "transaction_reference"
        private const val KEY_UNLOCKED_AT = "unlocked_at"
    }
}
