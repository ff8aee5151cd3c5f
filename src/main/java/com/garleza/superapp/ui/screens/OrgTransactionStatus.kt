/*
 * Transaction status filter choices, each with a label resource and an optional API value.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import com.garleza.superapp.R

internal enum class OrgTransactionStatus(@StringRes val labelRes: Int, val apiValue: String?) {
    /**
     * ALL is the only entry whose apiValue is null; every other entry's apiValue is its own name
     * in uppercase.
     */
    ALL(R.string.org_activity_status_all, null),
    COMPLETED(R.string.org_activity_status_completed, "COMPLETED"),
    PENDING(R.string.org_activity_status_pending, "PENDING"),
    FAILED(R.string.org_activity_status_failed, "FAILED"),
}
