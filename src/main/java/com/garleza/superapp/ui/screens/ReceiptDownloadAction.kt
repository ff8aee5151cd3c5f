package com.garleza.superapp.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider

import com.garleza.superapp.R
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboardRepository

import java.io.File

internal class ReceiptDownloadAction(
    private val tx: TransactionView,
    private val dashboardRepository: CustomerDashboardRepository,
    private val context: Context,
    private val receiptDownloading: MutableState<Boolean>,
    private val txDetails: MutableState<TransactionDetailsView?>,
    private val notice: MutableState<String>
) {
    suspend fun download() {
        // Set before the try so the finally block always clears it, including on exceptions.
        receiptDownloading.value = true
        try {
            // Uses the details' receipt number first, then the transaction's, then its id, then the reference,
            // else an empty string.
            val receiptNum = txDetails.value?.receiptNumber ?: tx.receiptNumber ?: tx.id ?: tx.reference ?: ""
            val pdfBytes = dashboardRepository.downloadTransactionReceiptPdf(receiptNum)
            // Treats null and zero-length results alike as a failed download.
            if (pdfBytes != null && pdfBytes.isNotEmpty()) {
                val receiptsDir = File(context.cacheDir, "receipts")
                receiptsDir.mkdirs()
                // Keep the file name safe and bounded
                val safeRef = receiptNum.replace(Regex("[^A-Za-z0-9_-]"), "_").take(40)
                // For example "AB/12 34" becomes Emali_Receipt_AB_12_34.pdf. The same reference
                // overwrites the earlier file.
                val file = File(receiptsDir, "Emali_Receipt_${safeRef}.pdf")
                file.writeBytes(pdfBytes)
                // The authority must match a declared FileProvider, or getUriForFile throws and
                // the error notice is shown.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Throws if no app can open a PDF. The catch block then shows the error notice.
                context.startActivity(intent)
                notice.value = context.getString(R.string.receipt_download_success)
            } else {
                notice.value = context.getString(R.string.receipt_download_error)
            }
        } catch (e: Exception) {
            notice.value = context.getString(R.string.receipt_download_error)
        } finally {
            receiptDownloading.value = false
        }
    }
}
