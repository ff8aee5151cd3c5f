/*
 * Serves business-account data by running the customer dashboard repository in organization mode
 * and sending its dashboard, supplementary, wallet-history and receipt loads to organization
 * endpoints. It adds organization actions on top: payout batch approval, agent cash-out
 * confirmation, agent cash-in and float transfers. It also offers queries for transaction search,
 * a daily insight, team members and a parallel services snapshot. Read paths such as the profile,
 * destination lists, team and insight wrap their calls in optionalValue or optionalList, which
 * turn failures into null or empty while rethrowing session expiry and cancellation. Action calls
 * let API failures reach the caller. The map helpers turn API views into UI models, and
 * transactionCategory classifies transactions both for search filtering and for the daily totals.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.AgentCashOutRequestView
import com.garleza.superapp.api.AgentDepositRequestPayload
import com.garleza.superapp.api.AgentTransactionResultView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.OrgTransactionView
import com.garleza.superapp.api.OrgUnitTransferRequest
import com.garleza.superapp.api.OrgUnitTransferView
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationPayoutBatchView
import com.garleza.superapp.api.OrganizationProfileView
import com.garleza.superapp.api.OrganizationSettlementBatchView
import com.garleza.superapp.api.OrganizationTransactionDetailsView
import com.garleza.superapp.api.OrganizationTransactionSearchRequest
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.api.requireEswatiniMobileNumber
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customer.CustomerDashboardSupplementary
import com.garleza.superapp.preferences.OrganizationScopeStore
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Organization-scoped variant of the customer dashboard repository. The dashboard, supplementary
 * data and wallet history all come from organization endpoints, and the base class is built with
 * organizationMode = true.
 */
class BusinessDashboardRepository(
    api: CoreApiClient,
    organizationScopeStore: OrganizationScopeStore
) : CustomerDashboardRepository(api, organizationMode = true, organizationScopeStore = organizationScopeStore) {

    /**
     * The locale argument is not passed on, so the organization dashboard is loaded the same way
     * whatever locale the base class asks for.
     */
    override suspend fun loadCore(locale: String): CustomerDashboard {
        return loadOrganizationDashboard()
    }

    /**
     * The base dashboard is the only input used; the locale is ignored here, as in loadCore.
     */
    override suspend fun loadSupplementary(
        baseDashboard: CustomerDashboard,
        locale: String
    ): CustomerDashboardSupplementary {
        return loadOrganizationSupplementary(baseDashboard)
    }

    /**
     * Both the wallet id and the limit are handed unchanged to the organization history loader,
     * which replaces the customer wallet history for this repository.
     */
    override suspend fun loadWalletTransactions(walletId: String, limit: Int): List<TransactionView> {
        return loadOrganizationWalletTransactions(walletId, limit)
    }

    override suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView {
        // Tries the organization receipt lookup first and falls back to the customer lookup on any
        // other failure, or when no organization receipt exists (the client gives null for a 404).
        // Session expiry and cancellation are rethrown so that the fallback cannot hide a
        // signed-out session or a stopped caller.
        return (runCatching { api.getOrgTransactionDetails(receiptNumber) }
            .getOrElse { throwable ->
                if (throwable is SessionExpiredException || throwable is CancellationException) {
                    throw throwable
                }
                // A swallowed failure takes the same elvis branch as a missing organization
                // receipt. Any error from the customer lookup that follows is not caught here.
                null
            } ?: api.getTransactionDetails(receiptNumber)).orNotFound()
    }

    /**
     * A failed profile call gives null, so callers must treat a missing profile and a failed load
     * the same way; session expiry and cancellation still propagate.
     */
    suspend fun loadOrganizationProfile(): OrganizationProfileView? = optionalValue {
        api.getMyOrganizationProfile()
    }

    /**
     * Unlike the read paths, approval is not wrapped in optionalValue, so any API failure reaches
     * the caller rather than becoming null.
     */
    suspend fun approvePayoutBatch(batchId: String): OrganizationPayoutBatchView =
        api.approveOrgPayoutBatch(batchId)

    /**
     * Rejection also propagates API failures directly to the caller.
     */
    suspend fun rejectPayoutBatch(batchId: String): OrganizationPayoutBatchView =
        api.rejectOrgPayoutBatch(batchId)

    /**
     * Only the first 50 requests with the pending-confirmation status are fetched, and filtering
     * happens locally afterwards, so fewer than 50 may come back. A failed fetch gives an empty
     * list.
     */
    suspend fun listPendingCashOutRequests(selectedUnitId: Int? = null): List<BusinessCashOutRequest> {
        return optionalList {
            api.listAgentCashOutRequests(status = "PENDING_AGENT_CONFIRMATION", size = 50)
        }
            .asSequence()
            .map(CashOutRequestMapper(this))
            .filter {
                // Requests the server does not mark as confirmable are dropped. A unit filter
                // compares the string unit id, so a selectedUnitId of 12 keeps only requests whose
                // organizationUnitId is "12". A null selectedUnitId keeps every confirmable
                // request.
                it.canConfirm && (selectedUnitId == null || it.organizationUnitId == selectedUnitId.toString())
            }
            .toList()
    }

    /**
     * The notes are passed through unchanged, null included, and the server's updated request is
     * mapped with mapCashOutRequest; failures propagate.
     */
    suspend fun confirmCashOutRequest(
        requestId: String,
        notes: String? = null
    ): BusinessCashOutRequest = mapCashOutRequest(api.confirmAgentCashOutRequest(requestId, notes))

    /**
     * The reason may be null and is sent as given; the returned view goes through the same mapping
     * as confirmation.
     */
    suspend fun rejectCashOutRequest(
        requestId: String,
        reason: String? = null
    ): BusinessCashOutRequest = mapCashOutRequest(api.rejectAgentCashOutRequest(requestId, reason))

    suspend fun executeAgentCashIn(
        agentUnit: BusinessServiceUnit,
        customerMsisdn: String,
        amount: String,
        incomeSource: String?,
        notes: String?
    ): AgentTransactionResultView {
        // The unit type check ignores case, so "agent" passes; any other type fails with
        // IllegalArgumentException before any network call.
        require(agentUnit.unitType.equals("AGENT", ignoreCase = true)) {
            "Cash-in can only be posted from an agent unit."
        }
        // The first non-blank identifier wins, in the order till number, unit code, paybill
        // number, then unit id. For example, a blank till and a unit code of "AG01" give "AG01".
        val agentIdentifier = listOf(
            agentUnit.tillNumber,
            agentUnit.unitCode,
            agentUnit.paybillNumber,
            agentUnit.unitId.toString()
        ).firstOrNull { !it.isNullOrBlank() }
            ?: throw IllegalArgumentException("Selected agent unit has no usable identifier.")

        // The reference is built from the current epoch milliseconds. Amount is only trimmed.
        // Income source and notes are trimmed, and a blank value becomes null, so "  " is sent as
        // null and " salary " as "salary".
        return api.depositWithAgent(
            AgentDepositRequestPayload(
                transactionReference = "CASHIN-${System.currentTimeMillis()}",
                agentIdentifier = agentIdentifier,
                customerMsisdn = requireEswatiniMobileNumber(customerMsisdn, "Customer mobile number"),
                amount = amount.trim(),
                incomeSource = incomeSource?.trim().orEmpty().ifBlank { null },
                notes = notes?.trim().orEmpty().ifBlank { null }
            )
        )
    }

    suspend fun searchOrgTransactionsFiltered(
        query: String? = null,
        type: String? = null,
        status: String? = null,
        startDate: String? = null,
        endDate: String? = null,
        unitId: Int? = null,
        page: Int = 0,
        size: Int = 25
    ): List<OrgTransactionListItem> {
        // A recognised category such as "payout" becomes "PAYOUT" and is filtered on the client.
        // Any other non-blank type, such as "P2P", gives null here and is sent to the server as
        // the type filter instead.
        val normalizedCategory = normalizeTransactionCategory(type)
        // Blank status, type and query strings are dropped so that the server sees them as absent;
        // the dates, page and size go through unchanged.
        val searchRequest = OrganizationTransactionSearchRequest(
            startDate = startDate,
            endDate = endDate,
            type = type?.takeIf { it.isNotBlank() && normalizedCategory == null },
            status = status?.takeIf { it.isNotBlank() },
            query = query?.takeIf { it.isNotBlank() },
            page = page,
            size = size
        )
        // runCatching catches every exception here, session expiry and cancellation included, and
        // getOrNull turns each of them into the fallback to the older endpoints.
        val primaryResults = runCatching {
            // A positive unit id selects the unit-scoped endpoint; null, zero or a negative id
            // searches the whole organization.
            val envelope = if (unitId != null && unitId > 0) {
                api.searchOrgUnitTransactionsV2(searchRequest, unitId)
            } else {
                api.searchOrgTransactionsV2(searchRequest)
            }
            // The envelope may carry its rows under items, content or results, checked in that
            // order; if all are absent the result is an empty list.
            val items = envelope.items ?: envelope.content ?: envelope.results ?: emptyList()
            // The mapper overload is chosen by the element type of the page, so this and the
            // fallback below can map through different overloads.
            items.map(::mapOrgTransactionListItem)
        }.getOrNull()

        // An empty V2 list is non-null and is returned as it is; only a thrown exception reaches
        // the fallback. Category filtering runs after paging, so a page may hold fewer rows than
        // size.
        if (primaryResults != null) {
            return primaryResults.filterByCategory(normalizedCategory)
        }

        // The fallback calls are not wrapped, so their failures propagate to the caller.
        val page = if (unitId != null && unitId > 0) {
            api.searchOrgUnitTransactions(searchRequest, unitId)
        } else {
            api.searchOrgTransactions(searchRequest)
        }
        val legacyItems = page.items ?: page.content ?: page.results ?: emptyList()
        // Fallback rows use the description as the activity label when the category is worked out.
        return legacyItems.map(::mapOrgTransactionListItem).filterByCategory(normalizedCategory)
    }

    suspend fun loadTodayInsight(): OrgDailyInsight? = optionalValue {
        // The date is today's date in the device's default zone, in ISO form, used as both start
        // and end of the range.
        val today = java.time.LocalDate.now().toString()
        // Only the first 100 of today's transactions are fetched, so the totals cover at most 100
        // rows.
        val request = OrganizationTransactionSearchRequest(
            startDate = today,
            endDate = today,
            page = 0,
            size = 100
        )
        val page = api.searchOrgTransactionsV2(request)
        val items = page.items ?: page.content ?: page.results ?: emptyList()
        // No transactions today gives null rather than an insight with zero totals; a failed call
        // also gives null through optionalValue.
        if (items.isEmpty()) {
            null
        } else {
            var totalVolume = java.math.BigDecimal.ZERO
            var collectionsCount = 0
            var payoutsCount = 0
            var collectionsVolume = java.math.BigDecimal.ZERO
            var payoutsVolume = java.math.BigDecimal.ZERO
            var currency: String? = null
            for (item in items) {
                // The first row with a non-blank currency sets the currency for the whole insight;
                // rows in other currencies still add to the same totals.
                if (currency.isNullOrBlank() && !item.currency.isNullOrBlank()) {
                    currency = item.currency
                }
                // The absolute value is used, and a missing or unparseable amount counts as zero
                // while the row still counts toward transactionCount. For example, "-50.00", "20"
                // and null give a total volume of 70 over three transactions.
                val amt = item.grossAmount?.toBigDecimalOrNull()?.abs() ?: java.math.BigDecimal.ZERO
                totalVolume = totalVolume.add(amt)
                val category = transactionCategory(item.transactionType, item.activityLabel, item.direction)
                // Every category other than COLLECTION counts as a payout, including SETTLEMENT,
                // FLOAT and FEE, so collectionsCount plus payoutsCount always equals items.size.
                if (category == "COLLECTION") {
                    collectionsCount++
                    collectionsVolume = collectionsVolume.add(amt)
                } else {
                    payoutsCount++
                    payoutsVolume = payoutsVolume.add(amt)
                }
            }
            OrgDailyInsight(
                transactionCount = items.size,
                totalVolume = totalVolume,
                collectionsCount = collectionsCount,
                payoutsCount = payoutsCount,
                collectionsVolume = collectionsVolume,
                payoutsVolume = payoutsVolume,
                currency = currency
            )
        }
    }

    /**
     * Blank optional strings become null so that the request omits them; the amount is sent as
     * given and any API failure propagates.
     */
    suspend fun executeFloatTransfer(
        sourceUnitId: Long,
        destinationUnitId: Long?,
        destinationTillNumber: String?,
        destinationPaybillNumber: String?,
        amount: String,
        reference: String?,
        description: String?,
        idempotencyKey: String? = null
    ): OrgUnitTransferView = api.transferUnitToUnit(
        OrgUnitTransferRequest(
            sourceUnitId = sourceUnitId,
            destinationUnitId = destinationUnitId,
            destinationTillNumber = destinationTillNumber?.takeIf { it.isNotBlank() },
            destinationPaybillNumber = destinationPaybillNumber?.takeIf { it.isNotBlank() },
            amount = amount,
            reference = reference?.takeIf { it.isNotBlank() },
            idempotencyKey = idempotencyKey?.takeIf { it.isNotBlank() },
            description = description?.takeIf { it.isNotBlank() }
        )
    )

    /**
     * A failed lookup gives an empty list, and destinations without a unit id are dropped.
     */
    suspend fun listFloatTransferDestinations(sourceUnitId: Long): List<BusinessServiceUnit> =
        optionalList {
            api.listFloatTransferDestinations(sourceUnitId)
        }.mapNotNull { destination ->
            val unitId = destination.unitId ?: return@mapNotNull null
            // The wallet id is the unit id as text. A blank name becomes "Unit 7" for unit 7, and
            // a missing type becomes "UNIT", with any other type uppercased in the English locale.
            BusinessServiceUnit(
                unitId = unitId,
                walletId = unitId.toString(),
                name = destination.unitName?.takeIf { it.isNotBlank() } ?: "Unit $unitId",
                unitType = destination.unitType?.uppercase(Locale.ENGLISH) ?: "UNIT",
                unitCode = destination.unitCode,
                agentCode = destination.agentCode,
                tillNumber = destination.tillNumber,
                paybillNumber = destination.paybillNumber
            )
        }

    /**
     * The identifier is trimmed before lookup. Null comes back when nothing resolves, when the
     * match has no unit id, or when the call fails.
     */
    suspend fun resolveExternalUnit(sourceUnitId: Long, identifier: String): BusinessServiceUnit? =
        optionalValue {
            val destination = api.resolveFloatTransferDestination(sourceUnitId, identifier.trim())
                ?: return@optionalValue null
            val unitId = destination.unitId ?: return@optionalValue null
            // Balance and currency are set to null explicitly because the resolve response does
            // not supply them.
            BusinessServiceUnit(
                unitId = unitId,
                walletId = unitId.toString(),
                name = destination.unitName?.takeIf { it.isNotBlank() } ?: "Unit $unitId",
                unitType = destination.unitType?.uppercase(Locale.ENGLISH) ?: "UNIT",
                unitCode = destination.unitCode,
                agentCode = destination.agentCode,
                tillNumber = destination.tillNumber,
                paybillNumber = destination.paybillNumber,
                balance = null,
                currency = null
            )
        }

    suspend fun getFloatFundingDestination(
        unitId: Long
    ): BusinessServiceUnit? = optionalValue {
        // Null comes back when the server has no funding destination, when it lacks a unit id, or
        // when the call fails.
        val destination = api.getFloatFundingDestination(unitId) ?: return@optionalValue null
        val resolvedUnitId = destination.unitId ?: return@optionalValue null
        BusinessServiceUnit(
            unitId = resolvedUnitId,
            walletId = resolvedUnitId.toString(),
            name = destination.unitName?.takeIf { it.isNotBlank() } ?: "Unit $resolvedUnitId",
            unitType = destination.unitType?.uppercase(Locale.ENGLISH) ?: "UNIT",
            unitCode = destination.unitCode,
            agentCode = destination.agentCode,
            tillNumber = destination.tillNumber,
            paybillNumber = destination.paybillNumber
        )
    }

    private fun mapOrgTransactionListItem(tx: OrganizationTransactionDetailsView): OrgTransactionListItem {
        // The type falls back to the generic type field and then to an empty string, so a row with
        // neither still gets a direction from its amount sign.
        val rawType = (tx.transactionType ?: tx.type ?: "").uppercase()
        val amtBd = tx.amount?.toBigDecimalOrNull()
        // Type keywords take precedence over the amount sign, and collection keywords are checked
        // first. So "PAYBILL_PAYOUT" is INCOMING. A type such as "ADJUSTMENT" with amount "-5" is
        // OUTGOING, and a zero or unparseable amount gives null.
        val direction = when {
            rawType.contains("COLLECTION") || rawType.contains("PAYBILL") || rawType.contains("TILL") ||
                rawType.contains("MERCHANT_PAY") -> "INCOMING"
            rawType.contains("PAYOUT") || rawType.contains("DISBURSEMENT") ||
                rawType.contains("WITHDRAWAL") -> "OUTGOING"
            rawType.contains("TRANSFER") -> "INTERNAL"
            amtBd != null && amtBd > java.math.BigDecimal.ZERO -> "INCOMING"
            amtBd != null && amtBd < java.math.BigDecimal.ZERO -> "OUTGOING"
            else -> null
        }
        // The id falls back to the receipt number and then to an empty string.
        return OrgTransactionListItem(
            id = tx.id ?: tx.receiptNumber ?: "",
            receiptNumber = tx.receiptNumber,
            transactionType = tx.transactionType ?: tx.type,
            amount = tx.amount,
            currency = tx.currency,
            fee = tx.fee,
            agentCommission = tx.agentCommission,
            status = tx.status,
            direction = direction,
            payerName = tx.payerName,
            payerShortcode = tx.payerShortcode,
            payeeName = tx.payeeName,
            payeeShortcode = tx.payeeShortcode,
            payeeTill = tx.payeeTill,
            senderMsisdn = tx.senderMsisdn,
            recipientMsisdn = tx.recipientMsisdn,
            externalRef = tx.externalRef,
            description = tx.description,
            createdAt = tx.createdAt ?: tx.timestamp,
            completedAt = tx.completedAt,
            balanceAfter = tx.balanceAfter,
            channel = tx.channel,
            reference = tx.reference
        )
    }

    /**
     * The id falls back from receipt number to correlation id to reference, and to an empty string
     * if all are missing. The amount prefers gross over net.
     */
    internal fun mapOrgTransactionListItem(tx: OrgTransactionView): OrgTransactionListItem {
        val direction = normalizeOrgDirection(tx.direction)
        // Payer and payee follow the normalized direction. INCOMING puts the counterparty as payer
        // and the affected unit as payee, and OUTGOING swaps them. INTERNAL, OPERATIONAL or null
        // put the affected unit on both sides.
        return OrgTransactionListItem(
            id = tx.receiptNumber ?: tx.correlationId ?: tx.reference.orEmpty(),
            receiptNumber = tx.receiptNumber,
            transactionType = tx.transactionType ?: tx.activityLabel,
            amount = tx.grossAmount ?: tx.netAmount,
            currency = tx.currency,
            fee = null,
            agentCommission = tx.commission,
            status = tx.status,
            direction = direction,
            payerName = if (direction == "INCOMING") tx.counterpartyLabel else tx.affectedUnitName,
            payerShortcode = if (direction == "INCOMING") tx.counterpartyRef else tx.affectedUnitCode,
            payeeName = if (direction == "OUTGOING") tx.counterpartyLabel else tx.affectedUnitName,
            payeeShortcode = if (direction == "OUTGOING") tx.counterpartyRef else tx.affectedUnitCode,
            payeeTill = null,
            senderMsisdn = null,
            recipientMsisdn = null,
            externalRef = tx.externalRef,
            description = tx.description ?: tx.activityLabel,
            createdAt = tx.createdAt,
            completedAt = tx.completedAt,
            balanceAfter = tx.floatBalanceAfter,
            channel = tx.channel,
            reference = tx.reference
        )
    }

    private fun List<OrgTransactionListItem>.filterByCategory(category: String?): List<OrgTransactionListItem> {
        // A null category means no category filter, and the list is returned unchanged.
        if (category == null) return this
        return filter {
            transactionCategory(it.transactionType, it.description, it.direction) == category
        }
    }

    private fun normalizeTransactionCategory(value: String?): String? {
        // Input is trimmed and uppercased, so " fee " becomes "FEE". Anything outside the five
        // names, such as "collections", gives null.
        return when (val normalized = value?.trim()?.uppercase(Locale.ENGLISH)) {
            "COLLECTION", "PAYOUT", "FEE", "FLOAT", "SETTLEMENT" -> normalized
            else -> null
        }
    }

    private fun normalizeOrgDirection(value: String?): String? {
        // INBOUND and OUTBOUND are folded into INCOMING and OUTGOING; unknown or null values give
        // null.
        return when (val normalized = value?.trim()?.uppercase(Locale.ENGLISH)) {
            "INCOMING", "OUTGOING", "INTERNAL", "OPERATIONAL" -> normalized
            "INBOUND" -> "INCOMING"
            "OUTBOUND" -> "OUTGOING"
            else -> null
        }
    }

    private fun transactionCategory(
        transactionType: String?,
        activityLabel: String?,
        direction: String?
    ): String {
        val normalizedType = transactionType.orEmpty().uppercase(Locale.ENGLISH)
        val normalizedLabel = activityLabel.orEmpty().uppercase(Locale.ENGLISH)
        val normalizedDirection = normalizeOrgDirection(direction)
        // The checks run in a fixed order, so a row that matches several keywords takes the first.
        // For example, "FLOAT_SETTLEMENT" is SETTLEMENT, and a label containing "FEE" beats a
        // PAYOUT type.
        return when {
            normalizedType.contains("SETTLEMENT") || normalizedLabel.contains("SETTLEMENT") -> "SETTLEMENT"
            normalizedType.contains("FLOAT") || normalizedLabel.contains("FLOAT") -> "FLOAT"
            normalizedType.contains("FEE") || normalizedLabel.contains("FEE") -> "FEE"
            normalizedType.contains("PAYOUT") || normalizedType.contains("DISBURSEMENT") ||
                normalizedType.contains("WITHDRAWAL") || normalizedLabel.contains("PAYOUT") -> "PAYOUT"
            normalizedType.contains("PAY_BILL") || normalizedType.contains("BUY_GOODS") ||
                normalizedType.contains("MERCHANT") || normalizedType.contains("INVOICE_PAYMENT") || normalizedLabel.contains("COLLECTION") -> "COLLECTION"
            // Direction is used only when no keyword matched. INTERNAL, OPERATIONAL and unknown
            // directions fall to the final branch and count as COLLECTION.
            normalizedDirection == "INCOMING" -> "COLLECTION"
            normalizedDirection == "OUTGOING" -> "PAYOUT"
            else -> "COLLECTION"
        }
    }

    suspend fun loadTeam(): List<OrgTeamMember> {
        // A failed user list gives an empty team; session expiry and cancellation still propagate.
        val users = optionalList { api.listOrgUsers() }
        return users.mapNotNull { user ->
            val userId = user.userProfileId ?: return@mapNotNull null
            // Users without a profile id are dropped. The name falls back from full name to
            // username to "User 5" for id 5, and blank email, status and type become null.
            OrgTeamMember(
                userId = userId,
                name = user.fullName?.takeIf { it.isNotBlank() }
                    ?: user.username?.takeIf { it.isNotBlank() }
                    ?: "User $userId",
                phone = normalizeEswatiniMobileNumber(user.phoneNumber),
                email = user.email?.takeIf { it.isNotBlank() },
                status = user.status?.takeIf { it.isNotBlank() },
                userType = user.userType?.takeIf { it.isNotBlank() },
                assignments = user.assignments.orEmpty().mapNotNull { assignment ->
                    val unitId = assignment.organizationUnitId ?: return@mapNotNull null
                    // Assignments without a unit id are dropped. A missing role becomes "UNKNOWN",
                    // and a missing active flag counts as active.
                    OrgTeamAssignment(
                        unitId = unitId,
                        unitName = assignment.organizationUnitName?.takeIf { it.isNotBlank() }
                            ?: "Unit $unitId",
                        role = assignment.role?.takeIf { it.isNotBlank() } ?: "UNKNOWN",
                        active = assignment.active ?: true
                    )
                }
            )
        }
    }

    suspend fun loadServicesSnapshot(): BusinessServicesSnapshot = coroutineScope {
        // The organization, units, wallet summary, cash-out requests, approvals and settlements
        // load in parallel; each degrades to null or empty on failure except session expiry.
        val organizationDeferred = async { organizationDeferredLoader() }
        // The organization result is passed as a Deferred, so the units loader can await it while
        // the other loads run. Because this runs in coroutineScope, an exception that escapes any
        // child cancels its siblings and is rethrown from this call.
        loadServicesSnapshot(
            unitsDeferred = async { loadUnitsDeferred(organizationDeferred) },
            walletSummaryDeferred = async { loadWalletSummaryDeferred() },
            cashOutRequestsDeferred = async { cashOutRequestsDeferredLoader() },
            approvalsDeferred = async { approvalsDeferredLoader() },
            settlementsDeferred = async { settlementsDeferredLoader() },
        )
    }

    /**
     * Every failure becomes null except session expiry, which is rethrown so the caller can react
     * to a signed-out session, and cancellation, which stops the caller.
     */
    internal suspend fun <T> optionalValue(block: suspend () -> T): T? =
        runCatching { block() }
            .getOrElse { throwable ->
                if (throwable is SessionExpiredException || throwable is CancellationException) {
                    throw throwable
                }
                // A null here cannot be told apart from a block that itself returned null, as the
                // early returns in the destination lookups do.
                null
            }

    /**
     * This is the list counterpart of optionalValue: a failure gives an empty list, and session
     * expiry and cancellation are still rethrown.
     */
    internal suspend fun <T> optionalList(block: suspend () -> List<T>): List<T> =
        runCatching { block() }
            .getOrElse { throwable ->
                if (throwable is SessionExpiredException || throwable is CancellationException) {
                    throw throwable
                }
                // An empty list here looks the same as a successful call that returned no rows.
                emptyList()
            }

    internal fun mapBusinessServiceUnits(
        units: List<OrganizationUnitView>,
        walletSummary: OrgWalletSummaryView?
    ): List<BusinessServiceUnit> {
        // Balances without a unit id are skipped, and if two balances share a unit id the later
        // one wins in toMap.
        val balanceByUnitId = walletSummary?.unitBalances.orEmpty()
            .mapNotNull { balance -> balance.unitId?.let { it to balance } }
            .toMap()
        // The store may be null; then no unit is marked default by local selection.
        val selectedUnitId = organizationScopeStore?.readSelectedUnitId()
        // Units without an id are dropped. A unit is default when the server flags it or when it
        // matches the locally selected unit id, so two units can be default at once.
        return units.mapNotNull { view ->
            val unitId = view.id ?: return@mapNotNull null
            // A missing type becomes "UNIT"; otherwise the type is trimmed and uppercased in the
            // English locale.
            val normalizedType = view.unitType?.trim()?.uppercase(Locale.ENGLISH) ?: "UNIT"
            val balance = balanceByUnitId[unitId]
            // A blank status is derived from the active flag: only an explicit false gives
            // "INACTIVE", and a null flag gives "ACTIVE". The currency falls back from the unit's
            // balance to the summary's currency.
            BusinessServiceUnit(
                unitId = unitId,
                walletId = unitId.toString(),
                name = view.name?.takeIf { it.isNotBlank() } ?: "Unit $unitId",
                unitType = normalizedType,
                unitCode = view.unitCode?.takeIf { it.isNotBlank() },
                tillNumber = view.tillNumber?.takeIf { it.isNotBlank() },
                paybillNumber = view.paybillNumber?.takeIf { it.isNotBlank() },
                role = view.role?.takeIf { it.isNotBlank() },
                status = view.status?.takeIf { it.isNotBlank() }
                    ?: if (view.active == false) "INACTIVE" else "ACTIVE",
                isDefault = view.defaultUnit == true || selectedUnitId == unitId,
                balance = balance?.balance,
                currency = balance?.currency ?: walletSummary?.currency
            )
        }.sortedWith(ThenByNameComparator(DefaultFirstComparator()))
    }

    internal fun mapApprovalBatch(batch: OrganizationPayoutBatchView): BusinessApprovalBatch {
        // A missing id is replaced by one built from the current time, so the same batch gets a
        // different id on each mapping.
        val id = batch.id ?: "payout-${System.currentTimeMillis()}"
        // The fallback title uses the first 8 characters of the id: id "abcdef123456" gives
        // "Payout batch abcdef12". A missing status becomes "PENDING_APPROVAL".
        return BusinessApprovalBatch(
            id = id,
            title = batch.name?.takeIf { it.isNotBlank() } ?: "Payout batch ${id.take(8)}",
            status = batch.status?.takeIf { it.isNotBlank() } ?: "PENDING_APPROVAL",
            totalAmount = batch.totalAmount,
            currency = batch.currency,
            reference = batch.reference,
            createdBy = batch.createdBy,
            createdAt = batch.createdAt,
            approvedBy = batch.approvedBy
        )
    }

    internal fun mapSettlementBatch(batch: OrganizationSettlementBatchView): BusinessSettlementBatch {
        // As with payout batches, a missing id is time-based and differs on each call.
        val id = batch.id ?: "settlement-${System.currentTimeMillis()}"
        // The title falls back from batch number to batch reference to "Settlement" plus the first
        // 8 id characters; a blank status becomes "PENDING".
        return BusinessSettlementBatch(
            id = id,
            title = batch.batchNumber?.takeIf { it.isNotBlank() }
                ?: batch.batchReference?.takeIf { it.isNotBlank() }
                ?: "Settlement ${id.take(8)}",
            status = batch.status?.takeIf { it.isNotBlank() } ?: "PENDING",
            totalNetPayable = batch.totalNetPayable,
            currency = batch.currency,
            totalItems = batch.totalItems,
            createdBy = batch.createdBy,
            createdAt = batch.createdAt,
            periodStart = batch.periodStart,
            periodEnd = batch.periodEnd
        )
    }

    internal fun mapCashOutRequest(view: AgentCashOutRequestView): BusinessCashOutRequest {
        // The id falls back through id, request reference and transaction reference to the fixed
        // "cash-out-request", so every request lacking all three shares that id. canConfirm is
        // true only when the server sends true, and null counts as false.
        return BusinessCashOutRequest(
            id = view.id?.takeIf { it.isNotBlank() }
                ?: view.requestReference?.takeIf { it.isNotBlank() }
                ?: view.transactionReference?.takeIf { it.isNotBlank() }
                ?: "cash-out-request",
            title = buildString {
                // With both the number and the agent name missing, the title reads "Customer
                // cash-out at Agent".
                append(view.customerMsisdn?.takeIf { it.isNotBlank() } ?: "Customer")
                append(" cash-out at ")
                append(view.agentName?.takeIf { it.isNotBlank() } ?: "Agent")
            },
            status = view.status?.takeIf { it.isNotBlank() } ?: "PENDING_AGENT_CONFIRMATION",
            amount = view.amount,
            fee = view.fee,
            totalDebit = view.totalDebit,
            currency = view.currency,
            customerMsisdn = view.customerMsisdn,
            agentCode = view.agentCode,
            agentName = view.agentName,
            organizationUnitName = view.organizationUnitName,
            organizationUnitId = view.organizationUnitId,
            requestReference = view.requestReference,
            transactionReference = view.transactionReference,
            requestedAt = view.requestedAt,
            expiresAt = view.expiresAt,
            notes = view.notes,
            canConfirm = view.canConfirm == true
        )
    }

}
