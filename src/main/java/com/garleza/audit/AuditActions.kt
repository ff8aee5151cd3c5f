/*
 * String constants naming audit action kinds; each value is spelled exactly like its constant's
 * name, so a constant and the raw string it holds compare equal.
 */
package com.garleza.audit

object AuditActions {
    const val PAGE_VIEW = "PAGE_VIEW"
    const val UI_CLICK = "UI_CLICK"
    const val UI_BUTTON = "UI_BUTTON"
    const val UI_LINK = "UI_LINK"
    const val UI_TAB = "UI_TAB"
    const val UI_MODAL = "UI_MODAL"
    const val UI_SCROLL = "UI_SCROLL"
    const val UI_FILTER = "UI_FILTER"
    const val FORM_SUBMITTED = "FORM_SUBMITTED"
    const val EXPORT_TRIGGERED = "EXPORT_TRIGGERED"
    const val SEARCH_EXECUTED = "SEARCH_EXECUTED"
    const val SESSION_START = "SESSION_START"
    const val SESSION_END = "SESSION_END"
    const val BEACON = "BEACON"
}
