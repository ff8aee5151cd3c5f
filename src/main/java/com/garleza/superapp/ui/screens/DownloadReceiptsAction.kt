/*
 * Resolves receipt references, downloads each receipt PDF from the repository inside a coroutine,
 * writes the PDFs to a "receipts" cache folder and opens a share chooser for their content URIs. A
 * shared Boolean state marks the download as in progress for the whole run, and a shared message
 * state reports success or error. References that return null or empty bytes are skipped, so a
 * partial batch still shares the receipts that did download.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.garleza.superapp.R
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DownloadReceiptsAction(
    private val successPage: TransactionSuccessPageState,
    private val context: Context,
    private val scope: CoroutineScope,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository
) : () -> Unit {
    override fun invoke() {
        val receiptRefs = successPage.receiptReferences.ifEmpty {
            successPage.reference?.trim()?.takeIf { it.isNotBlank() }?.let(::listOf).orEmpty()
        }
        // With no references, the error message is shown at once and no coroutine is launched.
        if (receiptRefs.isEmpty()) {
            transactionSuccessMessage.value = context.getString(R.string.receipt_download_error)
            return
        }
        scope.launch {
            transactionSuccessReceiptDownloading.value = true
            try {
                val receiptsDir = File(context.cacheDir, "receipts").apply { mkdirs() }
                val uris = receiptRefs.mapNotNull { ref ->
                    val pdfBytes = dashboardRepository.downloadTransactionReceiptPdf(ref)
                    if (pdfBytes == null || pdfBytes.isEmpty()) return@mapNotNull null
                    // Keep the reference safe for use in a file name
                    val safeRef = ref.replace(Regex("[^A-Za-z0-9_-]"), "_").take(40)
                    // The file name comes from the cleaned reference, so "TX/12 34" gives
                    // "TX_12_34", and writeBytes replaces any earlier file with the same name.
                    val file = File(receiptsDir, "Emali_Receipt_$safeRef.pdf").apply { writeBytes(pdfBytes) }
                    // The authority is the package name plus ".fileprovider"; if no FileProvider
                    // matches it, getUriForFile throws and the catch below reports an error.
                    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                }
                if (uris.isNotEmpty()) {
                    // One URI uses ACTION_SEND with a single EXTRA_STREAM, while two or more use
                    // ACTION_SEND_MULTIPLE with an ArrayList of URIs.
                    val action = if (uris.size == 1) Intent.ACTION_SEND else Intent.ACTION_SEND_MULTIPLE
                    val shareIntent = Intent(action).apply {
                        type = "application/pdf"
                        if (uris.size == 1) {
                            putExtra(Intent.EXTRA_STREAM, uris.first())
                        } else {
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                        }
                        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.transaction_success_receipt_subject))
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not
                    // an Activity.
                    context.startActivity(Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    transactionSuccessMessage.value = context.getString(R.string.receipt_download_success)
                } else {
                    transactionSuccessMessage.value = context.getString(R.string.receipt_download_error)
                }
            } catch (_: Exception) {
                transactionSuccessMessage.value = context.getString(R.string.receipt_download_error)
            } finally {
                // The flag is cleared in finally, so it resets after success, after an empty
                // result and after any caught exception.
                transactionSuccessReceiptDownloading.value = false
            }
        }
    }
}
