/*
 * Lists the two kinds a dashboard favorite can be.
 */
package com.garleza.superapp.customer

enum class DashboardFavoriteType {
    RECIPIENT,
    BILLER
}
