/*
 * Lists the event actions; each wireName becomes the last segment of the event name.
 */
package com.garleza.superapp.analytics

enum class TelemetryAction(val wireName: String) {
    OPEN("open"),
    CLICK("click"),
    SCROLL("scroll"),
    SUBMIT("submit"),
    SUCCESS("success"),
    FAIL("fail"),
}
