/*
 * Downloads a transaction's receipt PDF in a coroutine, caches it and opens a share chooser for
 * it, wrapped as a no-argument function for a click handler. Caller-owned MutableState carries the
 * flow: receiptDownloading brackets the work, notice reports the outcome, and txDetails is only
 * read.
 */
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReceiptDownloadAction(
  private val scope: CoroutineScope,
  private val tx: TransactionView,
  private val dashboardRepository: CustomerDashboardRepository,
  private val context: Context,
  private val receiptDownloading: MutableState<Boolean>,
  private val txDetails: MutableState<TransactionDetailsView?>,
  private val notice: MutableState<String?>,
) : () -> Unit {
  fun launchDownload() {
    scope.launch {
      receiptDownloading.value = true
      try {
        val details = txDetails.value
        // Prefers the receipt number from loaded details, then tx.receiptNumber, tx.id, tx.reference. If all
        // are null, an empty string is sent.
        val receiptRef =
          details?.receiptNumber ?: tx.receiptNumber ?: tx.id ?: tx.reference ?: ""
        val bytes = dashboardRepository.downloadTransactionReceiptPdf(receiptRef)
        // A null or zero-length body is treated like a failed download, so no empty file is
        // written or shared.
        if (bytes != null && bytes.isNotEmpty()) {
          val cacheDir = File(context.cacheDir, "receipts").also { it.mkdirs() }
          // Characters outside letters, digits, underscore and hyphen become underscores and the
          // result is cut to 40 characters, so "RC/12 34" becomes "RC_12_34".
          val file = File(cacheDir, "Emali_Receipt_${receiptRef.replace(Regex("[^A-Za-z0-9_-]"), "_").take(40)}.pdf")
          file.writeBytes(bytes)
          // FileProvider throws for files outside its configured paths, and that exception lands
          // in the catch below as a download error.
          val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
          val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Emali Transaction Receipt")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }
          context.startActivity(Intent.createChooser(intent, null))
          notice.value = context.getString(R.string.receipt_download_success)
        } else {
          notice.value = context.getString(R.string.receipt_download_error)
        }
      } catch (e: Exception) {
        notice.value = context.getString(R.string.receipt_download_error)
      } finally {
        // Runs on every exit path, so the progress flag cannot stay stuck on true.
        receiptDownloading.value = false
      }
    }
  }

  override fun invoke() = launchDownload()
}
