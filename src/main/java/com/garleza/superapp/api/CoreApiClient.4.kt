package com.garleza.superapp.api

import android.util.Log
import kotlinx.serialization.builtins.ListSerializer

/**
 * List-returning calls turn a null result into an empty list, so callers never receive a null
 * list. Single-object calls return null instead.
 */
class CoreApiClient(
    private val logTag: String
) {
    /** Returns agents near a coordinate; the search radius is clamped to 0.5–100 km. */
    suspend fun listNearbyAgents(
        latitude: Double,
        longitude: Double,
        radiusKm: Double = 10.0
    ): List<NearbyAgentEntryView> = getOptional(
        path = "/agents/nearby?latitude=$latitude&longitude=$longitude&radius=${radiusKm.coerceIn(0.5, 100.0)}",
        serializer = ListSerializer(NearbyAgentEntryView.serializer())
    ) ?: emptyList()

    /** Returns the customer's recurring payments, or an empty list when none are available. */
    suspend fun getRecurringPayments(): List<RecurringPaymentView> =
        getOptional(
            path = "/payments/recurring",
            serializer = ListSerializer(RecurringPaymentView.serializer())
        ) ?: emptyList()

    /** Returns payment reminders from the first route that answers, or an empty list. */
    suspend fun getPaymentReminders(): List<ReminderView> =
        getFirstAvailable(
            paths = listOf("/payments/reminders", "/reminders"),
            serializer = ListSerializer(ReminderView.serializer())
        ) ?: emptyList()

    /** Returns the customer's connected devices, or an empty list when none are available. */
    suspend fun getConnectedDevices(): List<ConnectedDeviceView> =
        getOptional(
            path = "/profile/security/devices",
            serializer = ListSerializer(ConnectedDeviceView.serializer())
        ) ?: emptyList()

    /** Returns the customer's approval devices. */
    suspend fun listApprovalDevices(): List<ApprovalDeviceView> =
        getOptional(
            path = "/profile/security/approval-devices",
            serializer = ListSerializer(ApprovalDeviceView.serializer())
        ) ?: emptyList()

    /** Enrolls a device for approvals and returns the resulting device record. */
    suspend fun enrollApprovalDevice(request: ApprovalDeviceEnrollmentRequest): ApprovalDeviceView? =
        post(
            path = "/profile/security/approval-devices",
            body = request,
            bodySerializer = ApprovalDeviceEnrollmentRequest.serializer(),
            responseSerializer = ApprovalDeviceView.serializer()
        )

    /** Replaces the push token of an enrolled approval device. */
    suspend fun rotateApprovalDeviceToken(
        deviceId: String,
        pushToken: String
    ): ApprovalDeviceView? =
        post(
            path = "/profile/security/approval-devices/${urlEncode(deviceId)}/rotate-token",
            body = ApprovalDeviceRotateTokenRequest(pushToken = pushToken),
            bodySerializer = ApprovalDeviceRotateTokenRequest.serializer(),
            responseSerializer = ApprovalDeviceView.serializer()
        )

    /** Prefers the onboarding route and falls back to the customer root route. */
    suspend fun getMyOnboardingProfile(): CustomerOnboardingProfileView? =
        getFirstAvailable(
            paths = listOf("/customers/onboarding/me", "/customers/me"),
            serializer = CustomerOnboardingProfileView.serializer()
        )

    /** Loads the signed-in customer's profile from the customer root route. */
    suspend fun getMyCustomerProfile(): CustomerOnboardingProfileView? {
        // Only the route is logged under logTag, not any customer data. Unlike
        // getMyOnboardingProfile, this call has no fallback route.
        Log.i(logTag, "Requesting /customers/me")
        return getOptional(
            path = "/customers/me",
            serializer = CustomerOnboardingProfileView.serializer()
        )
    }

    /** PUTs the editable customer profile fields and returns the updated profile. */
    suspend fun updateMyOnboardingProfile(
        request: CustomerOnboardingUpdateRequest
    ): CustomerOnboardingProfileView? =
        put(
            path = "/customers/onboarding/me",
            body = request,
            bodySerializer = CustomerOnboardingUpdateRequest.serializer(),
            responseSerializer = CustomerOnboardingProfileView.serializer()
        )

    /** Uploads a customer profile image as multipart form-data and returns the updated onboarding profile. */
    suspend fun uploadMyProfileImage(
        fileName: String,
        contentType: String,
        bytes: ByteArray
    ): CustomerOnboardingProfileView? =
        postMultipart(
            path = "/customers/onboarding/me/profile-image",
            fileFieldName = "file",
            fileName = fileName,
            contentType = contentType,
            bytes = bytes,
            responseSerializer = CustomerOnboardingProfileView.serializer()
        )

    /** Submits the onboarding profile and returns the resulting KYC profile snapshot. */
    suspend fun submitMyOnboardingProfile(): KycProfileView? =
        post(
            path = "/customers/onboarding/me/submit",
            body = EmptyBody(),
            bodySerializer = EmptyBody.serializer(),
            responseSerializer = KycProfileView.serializer()
        )

    /** Loads the customer's KYC profile, or null when it isn't available. */
    suspend fun getMyKycProfile(): KycProfileView? =
        getOptional(
            path = "/kyc/profile/me",
            serializer = KycProfileView.serializer()
        )

    /** Submits the customer's KYC profile and returns the updated profile. */
    suspend fun submitMyKycProfile(): KycProfileView? =
        post(
            path = "/kyc/profile/me/submit",
            body = EmptyBody(),
            bodySerializer = EmptyBody.serializer(),
            responseSerializer = KycProfileView.serializer()
        )

    /** Returns the documents that belong to the authenticated customer, or an empty list. */
    suspend fun getMyKycDocuments(): List<KycDocumentView> =
        getOptional(
            path = "/kyc/documents/me",
            serializer = ListSerializer(KycDocumentView.serializer())
        ) ?: emptyList()

    /** Uploads a KYC document as multipart form-data; a blank document number is left out. */
    suspend fun uploadMyKycDocument(
        documentType: String,
        fileName: String,
        contentType: String,
        bytes: ByteArray,
        documentNumber: String? = null
    ): KycDocumentView? =
        postMultipart(
            path = "/kyc/documents/me",
            fileFieldName = "file",
            fileName = fileName,
            contentType = contentType,
            bytes = bytes,
            formFields = buildMap {
                put("documentType", documentType)
                // A null or blank document number is left out of the form entirely rather than
                // sent as an empty field.
                if (!documentNumber.isNullOrBlank()) {
                    // The trimmed number is sent, while documentType goes out exactly as given.
                    put("documentNumber", documentNumber.trim())
                }
            },
            responseSerializer = KycDocumentView.serializer()
        )

    /** Returns a download URL for a KYC document, with the expiry clamped to between one minute and seven days. */
    suspend fun getKycDocumentDownloadUrl(
        documentId: String,
        expiryInSeconds: Int = 3600
    ): String? {
        // The id is trimmed before the blank check and before encoding, so surrounding spaces are
        // not sent as encoded characters in the path.
        val normalizedId = documentId.trim()
        // A blank id returns null without making any request.
        if (normalizedId.isBlank()) return null

        // The expiry is kept between 60 seconds (one minute) and 7 * 24 * 60 * 60 = 604800 seconds
        // (seven days). For example, 0 becomes 60 and 1000000 becomes 604800, while the default
        // 3600 passes through unchanged.
        val safeExpiry = expiryInSeconds.coerceIn(60, 7 * 24 * 60 * 60)
        // The id is URL-encoded so that a slash, '?' or '&' inside it stays part of one path
        // segment and cannot change the route or add query parameters.
        val endpoint = "/kyc/documents/${urlEncode(normalizedId)}/url?expiryInSeconds=$safeExpiry"
        // This route answers with plain text, not JSON. Trimming strips surrounding whitespace or
        // a trailing newline, and a blank body becomes null, so callers get either a non-blank URL
        // or null.
        return getPlainText(endpoint)?.trim()?.ifBlank { null }
    }

    /** Loads the customer's notification preferences. */
    suspend fun getMyPreferences(): NotificationPreferencesView? =
        getOptional(
            path = "/customers/onboarding/me/preferences",
            serializer = NotificationPreferencesView.serializer()
        )

    /** PUTs the customer's preferences and returns the updated notification preferences. */
    suspend fun updateMyPreferences(
        request: CustomerPreferencesUpdateRequest
    ): NotificationPreferencesView? =
        put(
            path = "/customers/onboarding/me/preferences",
            body = request,
            bodySerializer = CustomerPreferencesUpdateRequest.serializer(),
            responseSerializer = NotificationPreferencesView.serializer()
        )

}
