package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Generic paginated envelope: the paging counters are read through [FlexibleStringSerializer],
 * `items`/`content`/`results` carry the list. Any of them missing is tolerated.
 */
@Serializable data class PagedEnvelope<T>(
    @Serializable(with = FlexibleStringSerializer::class) val page: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val number: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val size: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val total: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalElements: String? = null,
    val items: List<T>? = null, val content: List<T>? = null, val results: List<T>? = null,
)
