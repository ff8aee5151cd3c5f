/*
 * A request body whose only field is the web-login mode text.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomerPortalWebLoginModeUpdateRequest(val mode: String)
