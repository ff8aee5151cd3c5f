package com.garleza.audit

/**
 * Pluggable two-way codec for the stored payload.
 *
 * [encode] turns plaintext into the stored value and [decode] reverses it.
 */
interface AuditStoreCodec {
    /**
     * decode must exactly reverse encode: decode(encode(s)) returns s.
     */
    fun encode(plaintext: String): String
    fun decode(ciphertext: String): String
}
