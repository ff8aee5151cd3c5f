package com.garleza.superapp.ui.screens

import com.garleza.superapp.business.BusinessServiceUnit

// Click handler that opens the wallet linked to the given unit.
internal fun BusinessUnitWalletAction(
    unit: BusinessServiceUnit,
    onOpenWallet: (String) -> Unit
): () -> Unit = { onOpenWallet(unit.walletId) }
