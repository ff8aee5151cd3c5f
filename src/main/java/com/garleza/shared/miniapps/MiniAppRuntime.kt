/*
 * Runtimes a manifest may declare; the serial name matches each id.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MiniAppRuntime(
    val id: String,
) {
    @SerialName("web")
    WEB("web"),
}
