package com.garleza.superapp.api

import kotlinx.serialization.Serializable

// A user of an organization, with the user's unit assignments.
@Serializable
data class OrganizationUserView(
    @Serializable(with = FlexibleIntSerializer::class) val userProfileId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val keycloakUserId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val username: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val phoneNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val userType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val organizationId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val organizationName: String? = null,
    val assignments: List<OrganizationUnitAssignmentView>? = null,
)
