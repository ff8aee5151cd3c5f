package com.garleza.superapp.ui.screens

/**
 * Fixed set of in-app destinations a deal's deep link can name.
 */
internal enum class InternalDeepLinkRoute {
    PAY_SEND_MONEY,
    PAY_BILL,
    PAY_QR,
    SERVICES,
    ACTIVITY,
    WALLETS,
}

/**
 * The destination a deep link names: its host and path as words ("emali://pay/send-money" is
 * PAY_SEND_MONEY), the longest route they start with; null when they name none.
 */
internal fun internalDeepLinkRoute(deepLink: String?): InternalDeepLinkRoute? {
    val words = deepLink?.substringAfter("://")?.substringBefore('?')
        ?.split(Regex("[^A-Za-z0-9]+"))?.filter { it.isNotEmpty() }?.joinToString("_")?.uppercase()
        ?: return null
    return InternalDeepLinkRoute.entries
        .filter { words == it.name || words.startsWith(it.name + "_") }
        .maxByOrNull { it.name.length }
}
