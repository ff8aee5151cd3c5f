package com.garleza.superapp.api

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.builtins.ListSerializer

// Statement requests, customer reversals, budgets and savings goals.
class CoreApiClient {

    suspend fun listStatementRequests(
        walletId: String?,
        page: Int,
        size: Int
    ): List<StatementRequestHistoryView> {
        // Negative pages become 0 and size is held to 1..100, e.g. size 500 sends 100 and size 0
        // sends 1.
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        val path = buildString {
            append("/statements/requests?page=")
            append(safePage)
            append("&size=")
            append(safeSize)
            // A null or blank walletId leaves the filter off entirely instead of sending an empty
            // value.
            if (!walletId.isNullOrBlank()) {
                append("&walletId=")
                append(urlEncode(walletId))
            }
        }
        val envelope = getOptional(path, PagedEnvelope.serializer(StatementRequestHistoryView.serializer()))
        // The backend may return the page under "items", "content" or "results".
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getStatementDownloadLink(feeReceiptNumber: String, walletId: String? = null): StatementDownloadView? {
        // The receipt is trimmed before use; a blank one returns null without any request.
        val normalizedReceipt = feeReceiptNumber.trim()
        if (normalizedReceipt.isBlank()) {
            return null
        }
        val path = buildString {
            append("/statements/requests/")
            append(urlEncode(normalizedReceipt))
            append("/download")
            if (!walletId.isNullOrBlank()) {
                // This is the first query parameter here, hence "?" rather than "&".
                append("?walletId=")
                append(urlEncode(walletId))
            }
        }
        return getOptional(path, StatementDownloadView.serializer())
    }

    suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView? {
        val normalized = receiptNumber.trim()
        if (normalized.isBlank()) {
            return null
        }
        return getOptional("/transactions/${urlEncode(normalized)}", TransactionDetailsView.serializer())
    }

    suspend fun createCustomerReversalRequest(request: CustomerReversalRequestView): CustomerReversalResponseView {
        return post(
            path = "/reversals",
            body = request,
            bodySerializer = CustomerReversalRequestView.serializer(),
            serializer = CustomerReversalResponseView.serializer()
        )
    }

    suspend fun listMyCustomerReversalRequests(page: Int = 0, size: Int = 50): List<CustomerReversalResponseView> {
        val safePage = page.coerceAtLeast(0)
        val safeSize = size.coerceIn(1, 100)
        val path = "/reversals/mine?page=$safePage&size=$safeSize"
        val envelope = getOptional(path, PagedEnvelope.serializer(CustomerReversalResponseView.serializer()))
        // The first non-null field wins, so an empty "items" list is returned even if "content"
        // holds entries. A null envelope gives an empty list.
        return envelope?.items
            ?: envelope?.content
            ?: envelope?.results
            ?: emptyList()
    }

    suspend fun getOrgTransactionDetails(receiptNumber: String): TransactionDetailsView? {
        val normalized = receiptNumber.trim()
        if (normalized.isBlank()) {
            return null
        }
        return getOptional(
            "/org/transactions/${urlEncode(normalized)}",
            TransactionDetailsView.serializer(),
            organizationHeaders(false)
        )
    }

    suspend fun downloadTransactionReceiptPdf(receiptNumber: String): ByteArray? {
        val normalized = receiptNumber.trim()
        if (normalized.isBlank()) {
            return null
        }
        val path = "/transactions/${urlEncode(normalized)}/receipt"
        return getBytes(path)
    }

    private suspend fun getBytes(path: String): ByteArray? {
        val url = buildUrl(path)
        // The token may be null; the Authorization header is then left off.
        return withAuthorizedToken(path) { token ->
            val response = http.get(url) {
                token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
                // Asks for the PDF form of the receipt; the bytes are returned as-is without
                // checking their type.
                header(HttpHeaders.Accept, "application/pdf")
            }
            when {
                // A missing receipt (404) gives null rather than an error, so callers can tell "no
                // PDF" apart from a failed request.
                response.status.value == 404 -> null
                response.status.isSuccess() -> response.body<ByteArray>()
                // A 401 carries the error code parsed from the body, so callers can react to the
                // specific auth failure instead of matching message text.
                response.status == HttpStatusCode.Unauthorized -> throw ApiException(
                    statusCode = response.status.value,
                    message = "Request failed: ${response.status.value}",
                    code = parseApiErrorCode(response.bodyAsText())
                )
                else -> {
                    // Reading the error body can itself fail; the status-based message is the
                    // fallback so the original failure still surfaces as an ApiException.
                    val body = runCatching { response.bodyAsText() }.getOrNull()
                    throw ApiException(response.status.value, body ?: "Request failed: ${response.status.value}")
                }
            }
        }
    }

    suspend fun listBudgets(walletId: String? = null, fromDate: String? = null, toDate: String? = null): List<BudgetView> {
        val path = buildString {
            append("/budgets")
            val params = mutableListOf<String>()
            if (!walletId.isNullOrBlank()) params+="walletId="+urlEncode(walletId)
            if (!fromDate.isNullOrBlank()) params+="fromDate="+urlEncode(fromDate)
            if (!toDate.isNullOrBlank()) params+="toDate="+urlEncode(toDate)
            // The "?" is added only when at least one filter is set, e.g. walletId "w1" plus
            // toDate "2" gives "/budgets?walletId=w1&toDate=2"; no filters gives plain "/budgets".
            if (params.isNotEmpty()) append("?").append(params.joinToString("&"))
        }
        // A null result is turned into an empty list, so callers never get null.
        return getOptional(path, ListSerializer(BudgetView.serializer())) ?: emptyList()
    }

    suspend fun getBudgetSummary(walletId: String? = null, fromDate: String? = null, toDate: String? = null): BudgetSummaryView? {
        val path = buildString {
            append("/budgets/summary")
            val params = mutableListOf<String>()
            if (!walletId.isNullOrBlank()) params+="walletId="+urlEncode(walletId)
            if (!fromDate.isNullOrBlank()) params+="fromDate="+urlEncode(fromDate)
            if (!toDate.isNullOrBlank()) params+="toDate="+urlEncode(toDate)
            if (params.isNotEmpty()) append("?").append(params.joinToString("&"))
        }
        return getOptional(path, BudgetSummaryView.serializer())
    }

    suspend fun createBudget(request: CreateBudgetRequest): BudgetView {
        return post("/budgets", request, CreateBudgetRequest.serializer(), BudgetView.serializer())
    }

    suspend fun updateBudget(budgetId: String, request: UpdateBudgetRequest): BudgetView {
        return put("/budgets/${urlEncode(budgetId)}", request, UpdateBudgetRequest.serializer(), BudgetView.serializer())
    }

    suspend fun deleteBudget(budgetId: String) {
        delete("/budgets/${urlEncode(budgetId)}")
    }

    suspend fun listSavingsGoals(): List<SavingsGoalView> {
        return getOptional("/savings-goals", ListSerializer(SavingsGoalView.serializer())) ?: emptyList()
    }

    suspend fun createSavingsGoal(request: CreateSavingsGoalRequest): SavingsGoalView {
        return post("/savings-goals", request, CreateSavingsGoalRequest.serializer(), SavingsGoalView.serializer())
    }

    suspend fun getSavingsGoal(goalId: String): SavingsGoalView {
        return get("/savings-goals/${urlEncode(goalId)}", SavingsGoalView.serializer())
    }

    suspend fun depositSavingsGoal(goalId: String, request: SavingsGoalDepositRequest): TransactionView {
        return post("/savings-goals/${urlEncode(goalId)}/deposit", request, SavingsGoalDepositRequest.serializer(), TransactionView.serializer())
    }

    suspend fun configureSavingsGoalAutoSave(goalId: String, request: SavingsGoalAutoSaveRequest): SavingsGoalView {
        return post("/savings-goals/${urlEncode(goalId)}/auto-save", request, SavingsGoalAutoSaveRequest.serializer(), SavingsGoalView.serializer())
    }

    suspend fun pauseSavingsGoal(goalId: String): SavingsGoalView {
        // An empty body object is still sent, since the POST helper always serialises a body.
        return post("/savings-goals/${urlEncode(goalId)}/pause", EmptyBody(), EmptyBody.serializer(), SavingsGoalView.serializer())
    }

    suspend fun resumeSavingsGoal(goalId: String): SavingsGoalView {
        return post("/savings-goals/${urlEncode(goalId)}/resume", EmptyBody(), EmptyBody.serializer(), SavingsGoalView.serializer())
    }
}
