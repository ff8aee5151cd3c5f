/*
 * Serializable support contacts: website, email and phone, each null by default.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

@Serializable
data class MiniAppSupport(
    val website: String? = null,
    val email: String? = null,
    val phone: String? = null,
)
