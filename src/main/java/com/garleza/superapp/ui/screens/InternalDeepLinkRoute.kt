package com.garleza.superapp.ui.screens

/**
 * Fixed set of in-app destinations; being private, only this file can name them.
 */
private enum class InternalDeepLinkRoute {
    PAY_SEND_MONEY,
    PAY_BILL,
    PAY_QR,
    SERVICES,
    ACTIVITY,
    WALLETS,
}
