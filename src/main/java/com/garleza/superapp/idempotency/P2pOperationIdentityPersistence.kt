/*
 * Reads, writes or clears a single stored P2P operation identity.
 */
package com.garleza.superapp.idempotency

interface P2pOperationIdentityPersistence {
    fun clear(): Boolean

    fun read(): P2pStoredOperationIdentity?

    fun write(state: P2pStoredOperationIdentity): Boolean
}
