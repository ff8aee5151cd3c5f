/*
 * Builds a plain-text share intent with the receipt subject string and a body from
 * buildTransactionSuccessShareText, then opens the system chooser.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.content.Intent
import com.garleza.superapp.R

internal class ShareTransactionSuccessAction(
    private val context: Context,
    private val successPage: TransactionSuccessPageState
) : () -> Unit {
    override fun invoke() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.transaction_success_receipt_subject)
            )
            putExtra(
                Intent.EXTRA_TEXT,
                buildTransactionSuccessShareText(context, successPage)
            )
        }
        // No FLAG_ACTIVITY_NEW_TASK is added here, so the given context must be one that can start
        // an activity without it, such as an Activity.
        context.startActivity(Intent.createChooser(shareIntent, null))
    }
}
