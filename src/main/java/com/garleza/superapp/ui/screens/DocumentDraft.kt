/*
 * An unfinished document entry: only the type is required, and every other field defaults to empty
 * text or null.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri

internal data class DocumentDraft(
    val documentType: String,
    val documentNumber: String = "",
    val expiryDate: String = "",
    val fileUri: Uri? = null,
    val fileName: String? = null
)
