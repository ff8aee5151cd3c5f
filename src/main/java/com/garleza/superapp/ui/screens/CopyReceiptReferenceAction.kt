/*
 * Copies a transaction's reference to the system clipboard and posts a confirmation notice. It is
 * packaged as a no-argument function so it can serve directly as a click handler, and invoke
 * simply calls copyReference.
 */
package com.garleza.superapp.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView

internal class CopyReceiptReferenceAction(
  private val tx: TransactionView,
  private val context: Context,
  private val txDetails: MutableState<TransactionDetailsView?>,
  private val notice: MutableState<String?>,
) : () -> Unit {
  fun copyReference() {
    val details = txDetails.value
    // Loaded details win over the list row, and if every candidate is null an empty string is
    // copied rather than failing.
    val ref = details?.receiptNumber ?: tx.receiptNumber ?: tx.id ?: tx.reference ?: ""
    val clip = ClipData.newPlainText("reference", ref)
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(clip)
    notice.value = context.getString(R.string.receipt_copied)
  }

  override fun invoke() = copyReference()
}
