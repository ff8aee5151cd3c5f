/*
 * Decides whether a push payload targets the v2 business approval screen and which authorization
 * id, if any, may be launched. Both checks treat an id as valid only when it round-trips through
 * UUID unchanged apart from case.
 */
package com.garleza.superapp.notifications

import java.util.UUID

object BusinessApprovalNotificationRouting {
    const val V2_ACTIVITY_CLASS_NAME =
        "com.garleza.superapp.business.mobileapproval.v2.BusinessMobileApprovalV2Activity"

    /**
     * Every listed key must be present and equal its expected value after trimming, ignoring case.
     * When businessApp is false the whole check short-circuits to false.
     */
    fun opensV2Approval(data: Map<String, String>, businessApp: Boolean): Boolean =
        businessApp &&
            data.matches("targetApp", "emali2-business") &&
            data.matches("actionType", "ORG_PAYOUT_APPROVAL") &&
            data.matches("resourceType", "B2C_PAYOUT_BATCH") &&
            data.matches("provider", "EMALI2_MOBILE") &&
            data.matches("category", "APPROVALS") &&
            data.matches("notificationType", "approval") &&
            isCanonicalUuid(data["authorizationRequestId"]) &&
            isCanonicalUuid(data["resourceId"])

    fun authorizationForLaunch(
        authorizationRequestId: String?,
        businessApp: Boolean,
        opensV2Approval: Boolean
    ): String? {
        val rawId = authorizationRequestId?.trim()?.takeIf(String::isNotEmpty) ?: return null
        // Outside the business app the trimmed id is returned without UUID checks. Inside it, the
        // id needs opensV2Approval and a canonical UUID, and the lowercase UUID form is returned.
        if (!businessApp) return rawId

        return rawId
            .takeIf { opensV2Approval && isCanonicalUuid(it) }
            ?.let { UUID.fromString(it).toString() }
    }

    /**
     * A missing key gives null, and null never equals the expected value, so the match fails.
     */
    private fun Map<String, String>.matches(key: String, expected: String): Boolean =
        this[key]?.trim().equals(expected, ignoreCase = true)

    private fun isCanonicalUuid(value: String?): Boolean {
        val candidate = value?.trim()?.takeIf { it.isNotEmpty() } ?: return false
        return runCatching { UUID.fromString(candidate).toString() }
            .getOrNull()
            .equals(candidate, ignoreCase = true)
    }
}
