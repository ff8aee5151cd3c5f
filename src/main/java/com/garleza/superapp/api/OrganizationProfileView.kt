/*
 * Holds an organization's profile as a serializable value: identity, active status, contact
 * details, postal address, bank account details and an image URL. kotlinx.serialization generates
 * the codec for the class, and each property goes through the serializer named in its own
 * annotation rather than the default one for its type. Every property is nullable and defaults to
 * null, so the class can be built with no arguments.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, any key may be absent from the input, and a missing key
 * leaves that field null. Whether null fields are written back out depends on the Json settings
 * used, such as encodeDefaults or explicitNulls.
 */
@Serializable
data class OrganizationProfileView(
    @Serializable(with = FlexibleIntSerializer::class)
    val id: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val shortCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val type: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val active: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val contactEmail: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val contactPhone: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val contactPerson: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val registrationNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val taxNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val addressLine1: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val addressLine2: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val city: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val country: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankAccountName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankAccountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankBranchCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankBranchName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankSwiftCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val bankCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val profileImageUrl: String? = null
)
