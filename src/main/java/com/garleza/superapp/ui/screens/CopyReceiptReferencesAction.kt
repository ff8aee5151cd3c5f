/*
 * Copies the success page's receipt references to the system clipboard as newline-separated plain
 * text, then posts a confirmation into the shared message state. When no reference is available,
 * nothing is copied and no message is set.
 */
package com.garleza.superapp.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R

internal class CopyReceiptReferencesAction(
    private val successPage: TransactionSuccessPageState,
    private val context: Context,
    private val transactionSuccessMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
            // Falls back to the single trimmed reference only when receiptReferences is empty, so
            // "  AB12 " becomes ["AB12"], and a null or blank reference gives an empty list.
            val references = successPage.receiptReferences.ifEmpty {
                successPage.reference
                    ?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let(::listOf)
                    .orEmpty()
            }
            if (references.isNotEmpty()) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "reference",
                        references.joinToString(separator = "\n")
                    )
                )
                transactionSuccessMessage.value = context.getString(R.string.receipt_copied)
            }
    }
}
