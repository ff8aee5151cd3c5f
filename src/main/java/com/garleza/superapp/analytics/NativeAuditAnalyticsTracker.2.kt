package com.garleza.superapp.analytics

/**
 * Exhaustive when, so a new TelemetryAction must be mapped here; CLICK, SUBMIT, SUCCESS and FAIL
 * all collapse to UI_CLICK.
 */
private fun TelemetryAction.toAuditAction(): String = when (this) {
    TelemetryAction.OPEN -> "PAGE_VIEW"
    TelemetryAction.SCROLL -> "UI_SCROLL"
    TelemetryAction.CLICK,
    TelemetryAction.SUBMIT,
    TelemetryAction.SUCCESS,
    TelemetryAction.FAIL,
    -> "UI_CLICK"
}
