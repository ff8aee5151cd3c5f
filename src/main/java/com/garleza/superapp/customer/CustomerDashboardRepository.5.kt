package com.garleza.superapp.customer

import android.util.Log
import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CreateBudgetRequest
import com.garleza.superapp.api.CreateGroupWalletRequest
import com.garleza.superapp.api.CreateSavingsGoalRequest
import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.CustomerOnboardingUpdateRequest
import com.garleza.superapp.api.CustomerPreferencesUpdateRequest
import com.garleza.superapp.api.CustomerReversalRequestView
import com.garleza.superapp.api.CustomerReversalResponseView
import com.garleza.superapp.api.GroupWalletView
import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.api.KycProfileView
import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.api.QrPayResultView
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.api.SavingsGoalActivityView
import com.garleza.superapp.api.SavingsGoalDepositRequest
import com.garleza.superapp.api.SavingsGoalView
import com.garleza.superapp.api.StatementDeliveryView
import com.garleza.superapp.api.StatementDownloadView
import com.garleza.superapp.api.StatementRequest
import com.garleza.superapp.api.StatementRequestHistoryView
import com.garleza.superapp.api.StatementRequestQuoteView
import com.garleza.superapp.api.TransactionAuthorizationDenyRequest
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.UpdateBudgetRequest
import com.garleza.superapp.api.requireEswatiniMobileNumber

/**
 * Thin wrapper over CoreApiClient: no caching or retry, and whatever api throws reaches the caller
 * unchanged. Only getTransactionDetails, createReversalRequest and listMyReversalRequests are
 * open, so a subclass can replace just those three while every other call still goes to api.
 * logTag is used only by getMyProfile.
 */
open class CustomerDashboardRepository(
    private val api: CoreApiClient,
    private val logTag: String,
) {
    suspend fun denyTransactionAuthorization(authorizationId: String, request: TransactionAuthorizationDenyRequest): TransactionAuthorizationView = api.denyTransactionAuthorization(authorizationId, request)

    suspend fun getMyProfile(): CustomerOnboardingProfileView {
        // Logs only that the fetch happened, never any profile data.
        Log.i(logTag, "Fetching customer onboarding profile")
        return api.getMyOnboardingProfile()
    }

    /**
     * Every field defaults to null. Only phoneNumber is checked here; the other values go to the
     * backend exactly as given.
     */
    suspend fun updateMyProfile(fullName: String? = null, firstName: String? = null, lastName: String? = null, phoneNumber: String? = null, email: String? = null, nationalId: String? = null, dateOfBirth: String? = null, address: String? = null): CustomerOnboardingProfileView {
        // Validate and normalise the mobile number before sending it to the backend
        val canonicalPhoneNumber = phoneNumber?.let { requireEswatiniMobileNumber(it, "Profile mobile number") }
        return api.updateMyOnboardingProfile(CustomerOnboardingUpdateRequest(fullName, firstName, lastName, canonicalPhoneNumber, email, nationalId, dateOfBirth, address))
    }

    suspend fun uploadProfileImage(fileName: String, contentType: String, bytes: ByteArray): CustomerOnboardingProfileView = api.uploadMyProfileImage(fileName, contentType, bytes)

    suspend fun getMyPreferences(): NotificationPreferencesView = api.getMyPreferences()

    suspend fun updateMyPreferences(emailNotificationsEnabled: Boolean? = null, smsNotificationsEnabled: Boolean? = null, inAppNotificationsEnabled: Boolean? = null, twoFactorEnabled: Boolean? = null, preferredLocale: String? = null): NotificationPreferencesView {
        return api.updateMyPreferences(CustomerPreferencesUpdateRequest(emailNotificationsEnabled, smsNotificationsEnabled, inAppNotificationsEnabled, twoFactorEnabled, preferredLocale))
    }

    suspend fun submitMyOnboardingProfile(): KycProfileView = api.submitMyOnboardingProfile()

    suspend fun getMyKycProfile(): KycProfileView = api.getMyKycProfile()

    suspend fun submitMyKycProfile(): KycProfileView = api.submitMyKycProfile()

    suspend fun getMyKycDocuments(): List<KycDocumentView> = api.getMyKycDocuments()

    suspend fun uploadMyKycDocument(documentType: String, fileName: String, contentType: String, bytes: ByteArray, documentNumber: String? = null): KycDocumentView {
        return api.uploadMyKycDocument(documentType, fileName, contentType, bytes, documentNumber)
    }

    /**
     * The default of 3600 seconds is a one-hour link.
     */
    suspend fun getKycDocumentDownloadUrl(documentId: String, expiryInSeconds: Int = 3600): String = api.getKycDocumentDownloadUrl(documentId, expiryInSeconds)

    suspend fun createQrPaymentRequest(amount: String? = null, currency: String? = null, note: String? = null, expiresInMinutes: Int? = null, targetType: String? = null, tillNumber: String? = null, unitCode: String? = null, shortcode: String? = null, billerCode: String? = null, accountNumber: String? = null): QrPaymentRequestView = api.createQrPaymentRequest(amount, currency, note, expiresInMinutes, targetType, tillNumber, unitCode, shortcode, billerCode, accountNumber)

    suspend fun resolveQrPayload(payload: String): QrResolveView = api.resolveQrPayload(payload)

    /**
     * pin and authorizationId are handed straight to api and are never logged here. amount stays
     * text and is not parsed in this class.
     */
    suspend fun payQrPayload(payload: String, amount: String? = null, walletId: String? = null, reference: String? = null, description: String? = null, pin: String? = null, authorizationId: String? = null): QrPayResultView = api.payQrPayload(payload, amount, walletId, reference, description, pin, authorizationId)

    /**
     * The defaults request page 0 with 20 items.
     */
    suspend fun listMyQrRequests(status: String? = null, page: Int = 0, size: Int = 20): List<QrPaymentRequestView> = api.getMyQrRequests(status, page, size)

    suspend fun getStatementRequestQuote(walletId: String? = null): StatementRequestQuoteView = api.getStatementRequestQuote(walletId)

    /**
     * walletId travels as a separate argument to api, not inside StatementRequest. fromDate and
     * toDate are passed as text and not checked here.
     */
    suspend fun requestStatementDelivery(fromDate: String, toDate: String, limit: Int? = null, walletId: String? = null): StatementDeliveryView {
        return api.requestStatementDelivery(StatementRequest(fromDate, toDate, limit), walletId)
    }

    suspend fun listStatementRequests(walletId: String? = null, page: Int = 0, size: Int = 20): List<StatementRequestHistoryView> = api.listStatementRequests(walletId, page, size)

    suspend fun getStatementDownloadLink(feeReceiptNumber: String, walletId: String? = null): StatementDownloadView = api.getStatementDownloadLink(feeReceiptNumber, walletId)

    open suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView = api.getTransactionDetails(receiptNumber)

    /**
     * Both originalTransactionId and originalReceiptNumber are optional, and nothing here requires
     * either one. idempotencyKey is forwarded as given, so a null key sends none.
     */
    open suspend fun createReversalRequest(originalTransactionId: String? = null, originalReceiptNumber: String? = null, reasonCode: String, narrative: String, idempotencyKey: String? = null): CustomerReversalResponseView {
        return api.createCustomerReversalRequest(CustomerReversalRequestView(originalTransactionId, originalReceiptNumber, reasonCode, narrative, idempotencyKey))
    }

    /**
     * This list defaults to 50 items per page, where the other lists here use 20.
     */
    open suspend fun listMyReversalRequests(page: Int = 0, size: Int = 50): List<CustomerReversalResponseView> = api.listMyCustomerReversalRequests(page, size)

    suspend fun downloadTransactionReceiptPdf(receiptNumber: String): ByteArray {
        return api.downloadTransactionReceiptPdf(receiptNumber)
    }

    suspend fun listBudgets(walletId: String? = null, fromDate: String? = null, toDate: String? = null): List<BudgetView> {
        return api.listBudgets(walletId, fromDate, toDate)
    }

    suspend fun getBudgetSummary(walletId: String? = null, fromDate: String? = null, toDate: String? = null): BudgetSummaryView {
        return api.getBudgetSummary(walletId, fromDate, toDate)
    }

    /**
     * limitAmount is text and is not parsed here. All the optional fields are sent as null when
     * left out.
     */
    suspend fun createBudget(category: String, limitAmount: String, period: String? = null, icon: String? = null, startDate: String? = null, endDate: String? = null, walletId: String? = null): BudgetView {
        return api.createBudget(CreateBudgetRequest(category, limitAmount, period, icon, startDate, endDate, walletId))
    }

    suspend fun deleteBudget(budgetId: String) {
        api.deleteBudget(budgetId)
    }

    /**
     * Fields left null go into UpdateBudgetRequest as null. The budget to change is chosen only by
     * budgetId.
     */
    suspend fun updateBudget(budgetId: String, category: String? = null, limitAmount: String? = null, period: String? = null, icon: String? = null, startDate: String? = null, endDate: String? = null, walletId: String? = null, active: Boolean? = null): BudgetView {
        return api.updateBudget(budgetId, UpdateBudgetRequest(category, limitAmount, period, icon, startDate, endDate, walletId, active))
    }

    suspend fun listSavingsGoals(): List<SavingsGoalView> = api.listSavingsGoals()

    suspend fun createSavingsGoal(name: String, description: String, targetAmount: String, deadline: String, category: String, priority: String, currency: String): SavingsGoalView {
        // Named arguments keep each value on its own field, even if the order of
        // CreateSavingsGoalRequest's parameters changes.
        return api.createSavingsGoal(
            CreateSavingsGoalRequest(
                name = name,
                description = description,
                targetAmount = targetAmount,
                deadline = deadline,
                category = category,
                priority = priority,
                currency = currency,
            )
        )
    }

    /**
     * sourceWalletId may be null. The result is the deposit's TransactionView, not the updated
     * goal.
     */
    suspend fun depositSavingsGoal(goalId: String, amount: String, sourceWalletId: String? = null, reference: String? = null, description: String? = null): TransactionView {
        return api.depositSavingsGoal(
            goalId,
            SavingsGoalDepositRequest(
                amount = amount,
                sourceWalletId = sourceWalletId,
                reference = reference,
                description = description,
            )
        )
    }

    suspend fun pauseSavingsGoal(goalId: String): SavingsGoalView = api.pauseSavingsGoal(goalId)

    suspend fun resumeSavingsGoal(goalId: String): SavingsGoalView = api.resumeSavingsGoal(goalId)

    /**
     * The default limit is the 20 most recent entries, as far as the backend orders them.
     */
    suspend fun listSavingsGoalActivities(goalId: String, limit: Int = 20): List<SavingsGoalActivityView> {
        return api.listSavingsGoalActivities(goalId, limit)
    }

    suspend fun listGroupWallets(): List<GroupWalletView> = api.listGroupWallets()

    suspend fun getGroupWallet(walletId: String): GroupWalletView = api.getGroupWallet(walletId)

    suspend fun createGroupWallet(name: String, description: String, goal: String, currency: String): GroupWalletView {
        return api.createGroupWallet(
            CreateGroupWalletRequest(
                name = name,
                description = description,
                goal = goal,
                currency = currency,
            )
        )
    }

}
