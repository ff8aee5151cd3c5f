package com.garleza.audit

/** No-op codec: payloads are stored unencrypted. */
object PlaintextAuditStoreCodec : AuditStoreCodec {
    /**
     * Identity in both directions, so stored values equal the plaintext and round trip unchanged.
     */
    override fun encode(plaintext: String): String = plaintext
    override fun decode(ciphertext: String): String = ciphertext
}
