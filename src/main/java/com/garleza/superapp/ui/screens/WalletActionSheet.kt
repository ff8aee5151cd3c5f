/*
 * Lists four wallet actions; declaration order fixes each constant's ordinal.
 */
package com.garleza.superapp.ui.screens

internal enum class WalletActionSheet {
    CREATE_WALLET, TOP_UP, TRANSFER, RENAME
}
