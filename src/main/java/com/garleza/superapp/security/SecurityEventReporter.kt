package com.garleza.superapp.security

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat

object SecurityEventReporter {
    private const val TAG = "SecurityEventReporter"

    /**
     * The headers that identify this build and its portal on audit and API requests: User-Agent,
     * X-Emali2-Portal, X-Emali2-App-Version, X-Emali2-App-Build and X-Emali2-Build-Sha.
     */
    @Suppress("UNUSED_PARAMETER")
    fun buildAuditRequestHeaders(context: Context, portal: String): Map<String, String> =
        AppBuildIdentityProvider.current().auditHeaders(portal, Build.VERSION.RELEASE ?: "unknown")

    /** True when either fine or coarse location has been granted. */
    fun hasLocationPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Records a failed sign-in. No server path for security events is known to the app, so the
     * event is written to the device log only, without the attempted identifier.
     */
    @Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
    suspend fun reportFailedLogin(
        context: Context,
        coreBaseUrl: String?,
        attemptedIdentifier: String,
        reason: String?,
        loginPortal: String,
    ) {
        Log.w(TAG, "Failed login on $loginPortal: ${reason ?: "unknown reason"}")
    }
}
