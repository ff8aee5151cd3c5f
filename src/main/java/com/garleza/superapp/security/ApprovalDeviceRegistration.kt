/*
 * Makes sure this Android device is registered with the backend as an approval device. It either
 * enrolls the device or refreshes the push token of one already registered.
 * ensureAndroidApprovalDevice lists the registered devices and picks one through
 * findPreferredApprovalDevice, matching on a label built from the secure Android ID. If nothing
 * matches, it enrolls the device with a push token; otherwise it rotates the token on the match.
 * Push tokens come from FcmTokenStore first and from Firebase second, within a ten-second limit,
 * and are then saved back to the store.
 */
package com.garleza.superapp.security

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.garleza.superapp.api.ApprovalDeviceEnrollmentRequest
import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.FcmTokenStore
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

private const val APPROVAL_DEVICE_LOG_TAG = "ApprovalDevice"

fun shouldUseLegacyApprovalDeviceEnrollment(businessApp: Boolean): Boolean {
    // Legacy enrollment is chosen exactly when the app is not the business app.
    return !businessApp
}

const val APPROVAL_DEVICE_PLATFORM = "ANDROID"

@SuppressLint("HardwareIds")
private fun approvalDeviceIdentifier(context: Context): String {
    // A null or blank ID falls back to a fixed string, so a label can always be built.
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        ?.takeIf { it.isNotBlank() }
        ?: "android-device"
}

fun approvalDeviceLabel(context: Context): String {
    // For example, an ID of "a1b2c3d4e5f6a7b8" gives "Android F6A7B8", and the fallback gives
    // "Android DEVICE".
    val suffix = approvalDeviceIdentifier(context).takeLast(6).uppercase()
    return "Android $suffix"
}

suspend fun approvalDeviceToken(context: Context): String {
    FcmTokenStore.getToken(context)?.takeIf { it.isNotBlank() }?.let { return it }
    // A timeout, a failure listener or a blank token all yield null here and so end in the
    // exception below.
    val token = withTimeoutOrNull(10_000) {
        suspendCancellableCoroutine<String?> { cont ->
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { value -> cont.resume(value.takeIf { it.isNotBlank() }) }
                .addOnFailureListener { cont.resume(null) }
        }
    } ?: throw IllegalStateException("Firebase push token is not available on this device yet.")
    FcmTokenStore.saveToken(context, token)
    return token
}

fun findPreferredApprovalDevice(
    devices: List<ApprovalDeviceView>,
    expectedLabel: String,
): ApprovalDeviceView? {
    // Inactive devices are ignored, and the match order is exact label, then a primary Android
    // device, then any Android device.
    val activeDevices = devices.filter { it.status.equals("ACTIVE", ignoreCase = true) }
    return activeDevices.firstOrNull { it.deviceLabel == expectedLabel }
        ?: activeDevices.firstOrNull { it.primaryDevice == true && it.platform.equals(APPROVAL_DEVICE_PLATFORM, ignoreCase = true) }
        ?: activeDevices.firstOrNull { it.platform.equals(APPROVAL_DEVICE_PLATFORM, ignoreCase = true) }
}

suspend fun ensureAndroidApprovalDevice(
    context: Context,
    dashboardRepository: CustomerDashboardRepository,
): ApprovalDeviceView {
    val expectedLabel = approvalDeviceLabel(context)
    val devices = dashboardRepository.listApprovalDevices()
    val existing = findPreferredApprovalDevice(devices, expectedLabel)
    // With no match, a missing token is not caught here and reaches the caller.
    if (existing == null) {
        val token = approvalDeviceToken(context)
        return dashboardRepository.enrollApprovalDevice(
            ApprovalDeviceEnrollmentRequest(
                expectedLabel,
                APPROVAL_DEVICE_PLATFORM,
                token,
                null,
                true,
            )
        )
    }

    // A device without a usable ID cannot have its token rotated, so it is returned as is.
    val existingId = existing.id?.takeIf { it.isNotBlank() } ?: return existing
    val token = try {
        approvalDeviceToken(context)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: IllegalStateException) {
        Log.w(APPROVAL_DEVICE_LOG_TAG, "Using existing Android approval device without a push token", error)
        return existing
    }
    // A failed rotation is only logged, and the existing device is returned.
    return runCatching {
        dashboardRepository.rotateApprovalDeviceToken(existingId, token)
    }.onFailure { error ->
        Log.w(APPROVAL_DEVICE_LOG_TAG, "Using existing Android approval device without rotating push token", error)
    }.getOrNull() ?: existing
}
