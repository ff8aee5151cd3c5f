package com.garleza.superapp.ui.screens

/**
 * These metadata key strings are shared by the shell's telemetry calls.
 */
internal object AppTelemetryMetadata {
    const val SOURCE: String = "source"
    const val FROM_SURFACE: String = "from_surface"
    const val ORIGIN_SURFACE: String = "origin_surface"
    const val DEAL_ID: String = "deal_id"
    const val DEAL_PRODUCT_ID: String = "deal_product_id"
    const val DEAL_LOCALE: String = "deal_locale"
    const val DEAL_DEEP_LINK: String = "deal_deep_link"
    const val MINI_APP_ID: String = "mini_app_id"
}
