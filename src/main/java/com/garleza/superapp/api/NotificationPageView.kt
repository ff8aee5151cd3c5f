/*
 * Groups one page of notification items with its page, size and total counts.
 */
package com.garleza.superapp.api

data class NotificationPageView(
    val items: List<NotificationItemView>,
    val page: Int,
    val size: Int,
    val total: Int
)
