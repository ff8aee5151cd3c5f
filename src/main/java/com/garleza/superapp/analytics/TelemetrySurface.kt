/*
 * Lists the app surfaces; each wireName becomes the middle segment of the event name.
 */
package com.garleza.superapp.analytics

enum class TelemetrySurface(val wireName: String) {
    HOME("home"),
    PAY("pay"),
    WALLETS("wallets"),
    ACTIVITY("activity"),
    PROFILE("profile"),
    SERVICES("services"),
}
