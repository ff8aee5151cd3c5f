/*
 * Turns a scanned barcode into a mobile web login request. A missing or blank raw value only sets
 * the error message. Any other value is trimmed and passed to openMobileWebLoginRequest, together
 * with the caller's busy, request, dialog and error states and the two message strings.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing (Barcode) -> Unit lets an instance serve directly as a scan callback. It keeps no
 * state of its own and only writes into the caller's MutableState holders.
 */
internal class MobileWebLoginQrScanHandler(
    private val context: Context,
    private val securityStatusError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val mobileWebLoginBusy: MutableState<Boolean>,
    private val onGetMobileWebLoginRequest: suspend (String) -> MobileWebLoginRequestView,
    private val profileWebLoginStaleQr: String,
    private val mobileWebLoginRequest: MutableState<MobileWebLoginRequestView?>,
    private val mobileWebLoginDialogOpen: MutableState<Boolean>,
    private val genericTryAgain: String
) : (Barcode) -> Unit {
    override fun invoke(barcode: Barcode) {
        // A null raw value becomes an empty string and whitespace is trimmed, so both null and "
        // " take the empty-result branch.
        val rawValue = barcode.rawValue?.trim().orEmpty()
        if (rawValue.isBlank()) {
            securityStatusError.value = context.getString(R.string.qr_scan_empty_result)
        } else {
            openMobileWebLoginRequest(
                context = context,
                scope = scope,
                securityStatusError = securityStatusError,
                mobileWebLoginBusy = mobileWebLoginBusy,
                onGetMobileWebLoginRequest = onGetMobileWebLoginRequest,
                profileWebLoginStaleQr = profileWebLoginStaleQr,
                mobileWebLoginRequest = mobileWebLoginRequest,
                mobileWebLoginDialogOpen = mobileWebLoginDialogOpen,
                genericTryAgain = genericTryAgain,
                rawValue = rawValue
            )
        }
    }
}
