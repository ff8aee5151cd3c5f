package com.garleza.superapp.idempotency

import android.content.Context
import java.util.UUID

/**
 * Keeps one payment's idempotency key across retries. The same owner scope and draft fingerprint
 * get the stored key back; any other draft, or another owner, replaces the slot with a fresh key.
 * Only sha256 hashes of the scope and fingerprint are stored.
 */
class P2pOperationIdentityStore(
    private val persistence: P2pOperationIdentityPersistence,
    private val keyPrefix: String,
) {
    fun idempotencyKey(ownerScope: String, payloadFingerprint: String): String {
        val ownerScopeHash = sha256(ownerScope)
        val payloadFingerprintHash = sha256(payloadFingerprint)
        persistence.read()
            ?.takeIf { it.ownerScopeHash == ownerScopeHash && it.payloadFingerprintHash == payloadFingerprintHash }
            ?.let { return it.idempotencyKey }
        val key = "$keyPrefix-${UUID.randomUUID()}"
        persistence.write(P2pStoredOperationIdentity(ownerScopeHash, payloadFingerprintHash, key, System.currentTimeMillis()))
        return key
    }

    /** Forgets the stored key when it belongs to ownerScope, so the next draft gets a new one. */
    fun clear(ownerScope: String) {
        if (persistence.read()?.ownerScopeHash == sha256(ownerScope)) persistence.clear()
    }
}

/** The single slot in the app's private preferences, one file per namespace. */
class SharedPreferencesP2pOperationIdentityPersistence(
    context: Context,
    namespace: String,
) : P2pOperationIdentityPersistence {
    private val prefs = context.getSharedPreferences("p2p_operation_identity_${safeNamespace(namespace)}", Context.MODE_PRIVATE)

    override fun clear(): Boolean = prefs.edit().clear().commit()

    override fun read(): P2pStoredOperationIdentity? {
        val key = prefs.getString("idempotencyKey", null) ?: return null
        return P2pStoredOperationIdentity(
            ownerScopeHash = prefs.getString("ownerScopeHash", null) ?: return null,
            payloadFingerprintHash = prefs.getString("payloadFingerprintHash", null) ?: return null,
            idempotencyKey = key,
            createdAtEpochMillis = prefs.getLong("createdAtEpochMillis", 0L),
        )
    }

    override fun write(state: P2pStoredOperationIdentity): Boolean = prefs.edit()
        .putString("ownerScopeHash", state.ownerScopeHash)
        .putString("payloadFingerprintHash", state.payloadFingerprintHash)
        .putString("idempotencyKey", state.idempotencyKey)
        .putLong("createdAtEpochMillis", state.createdAtEpochMillis)
        .commit()
}
