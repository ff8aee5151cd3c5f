/*
 * Copies an organization transaction's identifier to the system clipboard, then posts a
 * confirmation notice.
 */
package com.garleza.superapp.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.business.OrgTransactionListItem

    internal class ClipboardCopyAction(
        private val orgTx: OrgTransactionListItem,
        private val context: Context,
        private val noticeState: MutableState<String?>,
    ) : () -> Unit {

        override fun invoke() {
            // Takes the first non-null of receipt number, reference and id. For example, with no
            // receipt number and reference "R1", "R1" is copied.
            val ref = orgTx.receiptNumber ?: orgTx.reference ?: orgTx.id
            val clip = ClipData.newPlainText("reference", ref)
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(clip)
            // The notice is set only after the clip has been placed.
            noticeState.value =
                context.getString(R.string.receipt_copied)
        }
    }
