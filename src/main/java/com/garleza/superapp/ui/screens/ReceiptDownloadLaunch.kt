/*
 * Starts a receipt-download coroutine in the caller's scope from a no-argument function, so the
 * object can be handed to a button as its click handler. The download itself is defined by
 * receiptDownloadBlock.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Button closure that launches the receipt coroutine built by
 * [receiptDownloadBlock] in [scope].
 */
internal class ReceiptDownloadLaunch(
  private val scope: CoroutineScope,
  private val tx: TransactionView,
  private val dashboardRepository: CustomerDashboardRepository,
  private val context: Context,
  private val receiptDownloading: MutableState<Boolean>,
  private val txDetails: MutableState<TransactionDetailsView?>,
  private val notice: MutableState<String?>,
) : () -> Unit {
  fun launchDownload() {
    // A new block is built and launched on every call, so repeated taps start separate coroutines.
    scope.launch(block = receiptDownloadBlock(tx, dashboardRepository, context, receiptDownloading, txDetails, notice))
  }

  override fun invoke() = launchDownload()
}
