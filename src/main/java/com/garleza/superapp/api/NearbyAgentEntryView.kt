package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** An agent near the given coordinate; the contact number comes unmasked. */
@Serializable
data class NearbyAgentEntryView(
    @Serializable(with = FlexibleStringSerializer::class) val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val contactNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val address: String? = null,
)
