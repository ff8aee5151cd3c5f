/*
 * Capability identifiers whose @SerialName equals their id, so serialized JSON and the id property
 * carry the same dotted string.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MiniAppCapability(val id: String) {
    @SerialName("profile.read")
    PROFILE_READ("profile.read"),

    @SerialName("payments.initiate")
    PAYMENTS_INITIATE("payments.initiate"),

    @SerialName("qr.scan")
    QR_SCAN("qr.scan"),

    @SerialName("2fa.stepup")
    TWO_FA_STEP_UP("2fa.stepup"),
}
