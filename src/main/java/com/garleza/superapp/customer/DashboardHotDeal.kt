/*
 * Describes one promotional deal with text, a call-to-action label and a deep link; image, badge
 * and time bounds are optional, and priority defaults to zero.
 */
package com.garleza.superapp.customer

data class DashboardHotDeal(
    val id: String,
    val productId: String? = null,
    val headline: String,
    val body: String,
    val badge: String? = null,
    val imageUrl: String? = null,
    val ctaLabel: String,
    val deepLink: String,
    val priority: Int = 0,
    val startAt: String? = null,
    val endAt: String? = null,
    val locale: String? = null
)
