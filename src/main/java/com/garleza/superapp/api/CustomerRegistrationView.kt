/*
 * Holds one customer registration record as kotlinx.serialization data, with every property a
 * nullable string that goes through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding accepts input that leaves out any of these keys and
 * sets that property to null; callers must handle null for every field, customerId included.
 */
@Serializable
data class CustomerRegistrationView(
    @Serializable(with = FlexibleStringSerializer::class) val customerId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val kycStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val phoneNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val gender: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val wealthSource: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val registrationChannel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val kycProfileId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null
)
