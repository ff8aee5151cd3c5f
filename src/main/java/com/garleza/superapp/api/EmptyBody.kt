/*
 * A serializable body whose only field defaults to null, so an empty JSON object decodes into it.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
internal data class EmptyBody(val ignored: String? = null)
