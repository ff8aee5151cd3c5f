/*
 * Registers this device's push token with the backend, then optionally sets up an Android approval
 * device. The token is read from local storage first, or else fetched from Firebase Messaging and
 * stored. It is sent only if the store has not already marked it registered for this
 * platform-and-user owner key. Each phase catches and logs its own errors, so nothing reaches the
 * caller.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import android.util.Log

import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.FcmTokenStore
import com.garleza.superapp.notifications.NotificationAppPlatform
import com.garleza.superapp.security.ensureAndroidApprovalDevice
import com.garleza.superapp.security.shouldUseLegacyApprovalDeviceEnrollment

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun registerDashboardDevices(
    isBusinessApp: Boolean,
    context: Context,
    repository: CustomerDashboardRepository,
    dashboard: CustomerDashboard,
    userIdentifier: String?,
) {
    try {
        val token = FcmTokenStore.getToken(context)
            ?: run {
                Log.d("FCM_REG", "No stored token, fetching from Firebase...")
                // Turns the Firebase task into a coroutine result. A failure, or no reply within
                // 10000 ms, gives a null token.
                withTimeoutOrNull(10000) {
                    suspendCancellableCoroutine<String?> { cont ->
                        FirebaseMessaging.getInstance().token
                            .addOnSuccessListener { t ->
                                Log.d("FCM_REG", "Got FCM token: ${t.take(20)}...")
                                // Saved before resuming, so later calls read the token from the
                                // store instead of asking Firebase again.
                                FcmTokenStore.saveToken(context, t)
                                cont.resume(t, null)
                            }
                            .addOnFailureListener { e ->
                                Log.e("FCM_REG", "Failed to get FCM token", e)
                                cont.resume(null, null)
                            }
                    }
                }
            }

        val platform = NotificationAppPlatform.currentAndroid()
        // Registration is tracked per platform and per user identity
        val owner = "$platform:${
            firstNonBlank(
                dashboard.profile?.phoneNumber,
                dashboard.profile?.email,
                userIdentifier,
            ) ?: "current-user"
        }"
        if (token != null) {
            if (FcmTokenStore.isRegistered(context, token, owner)) {
                Log.d("FCM_REG", "Token already registered")
            } else {
                Log.d("FCM_REG", "Registering token with backend...")
                repository.registerPushToken(token = token, platform = platform)
                // Marked only after the backend call returns. If that call throws, the catch below
                // logs it and leaves the token unmarked, so a later call tries again.
                FcmTokenStore.markRegistered(context, token, owner)
                Log.d("FCM_REG", "Token registered successfully")
            }
        } else {
            Log.w("FCM_REG", "No FCM token available, skipping registration")
        }
    } catch (error: Throwable) {
        Log.e("FCM_REG", "FCM registration failed", error)
    }

    // This still runs when push registration failed, because the block above catches every
    // Throwable.
    if (!shouldUseLegacyApprovalDeviceEnrollment(isBusinessApp)) {
        return
    }

    try {
        val approvalDevice = ensureAndroidApprovalDevice(context, repository)
        Log.d("APPROVAL_DEVICE", "Android approval device ready: ${approvalDevice.id ?: "unknown"}")
    } catch (error: Throwable) {
        Log.e("APPROVAL_DEVICE", "Approval device registration failed", error)
    }
}
