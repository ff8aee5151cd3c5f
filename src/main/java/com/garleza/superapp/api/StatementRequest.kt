/*
 * Models a statement query: both date strings are required, while limit is optional and stays null
 * when absent.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class StatementRequest(
    val fromDate: String,
    val toDate: String,
    @Serializable(with = FlexibleIntSerializer::class) val limit: Int? = null
)
