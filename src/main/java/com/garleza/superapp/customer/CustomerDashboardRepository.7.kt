package com.garleza.superapp.customer

import com.garleza.superapp.api.BeneficiaryView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.ProductDealView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.preferences.OrganizationScopeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

open class CustomerDashboardRepository(
    val api: CoreApiClient,
    protected val organizationScopeStore: OrganizationScopeStore?
) {

    internal fun normalizeRecipientSuggestions(
        beneficiaries: List<BeneficiaryView>
    ): List<DashboardRecipientSuggestion> {
        if (beneficiaries.isEmpty()) {
            return emptyList()
        }

        // Beneficiaries whose number fails normalization are skipped. Duplicates by normalized
        // number keep the first entry, and at most 8 are returned.
        return beneficiaries
            .mapNotNull { beneficiary ->
                val mobileNumber = normalizeEswatiniMobileNumber(beneficiary.mobileNumber) ?: return@mapNotNull null
                val displayLabel = firstNonBlank(
                    beneficiary.name,
                    beneficiary.alias,
                    mobileNumber
                ) ?: mobileNumber
                DashboardRecipientSuggestion(
                    id = firstNonBlank(beneficiary.id, mobileNumber) ?: mobileNumber,
                    displayLabel = displayLabel,
                    mobileNumber = mobileNumber
                )
            }
            .distinctBy { suggestion -> suggestion.mobileNumber }
            .take(8)
    }

    internal fun normalizeHotDeals(deals: List<ProductDealView>): List<DashboardHotDeal> {
        if (deals.isEmpty()) {
            return emptyList()
        }

        return deals
            .mapNotNull { deal ->
                val dealId = firstNonBlank(deal.dealId, deal.productId) ?: return@mapNotNull null
                val headline = firstNonBlank(deal.headline) ?: return@mapNotNull null
                val body = firstNonBlank(deal.body) ?: return@mapNotNull null
                val ctaLabel = firstNonBlank(deal.ctaLabel) ?: return@mapNotNull null
                val deepLink = firstNonBlank(deal.deepLink) ?: return@mapNotNull null
                DashboardHotDeal(
                    id = dealId,
                    productId = firstNonBlank(deal.productId),
                    headline = headline,
                    body = body,
                    badge = firstNonBlank(deal.badge),
                    imageUrl = firstNonBlank(deal.imageUrl),
                    ctaLabel = ctaLabel,
                    deepLink = deepLink,
                    priority = parseInt(deal.priority) ?: 0,
                    startAt = firstNonBlank(deal.startAt),
                    endAt = firstNonBlank(deal.endAt),
                    locale = firstNonBlank(deal.locale)
                )
            }
            .sortedWith(
                compareByDescending<DashboardHotDeal> { it.priority }
                    .thenBy { deal -> deal.startAt.orEmpty() }
            )
            .take(20)
    }

    /**
     * The organization is fetched before the concurrent loads start; if it has no ID, the throw
     * below cancels the three loads already started.
     */
    protected suspend fun loadOrganizationDashboard(): CustomerDashboard = coroutineScope {
        val organization = api.getMyOrganization()

        // Profile, assigned units and wallet summary load concurrently
        val profileDeferred = async { loadProfileDeferred() }
        val unitsDeferred = async { loadAssignedUnitsDeferred() }
        val walletSummaryDeferred = async { loadOrgWalletSummaryDeferred() }

        val organizationId = organization.id
            ?: throw IllegalStateException("Organization account is missing an ID.")
        // With no store, the organization scope is not persisted.
        organizationScopeStore?.writeOrganizationId(organizationId)

        // Admin units are only fetched when no units are assigned
        val assignedUnits = unitsDeferred.await()
        // Admin units are requested only when the assigned list is empty, with an empty list as
        // the fallback value.
        val adminUnits =
            if (assignedUnits.isNotEmpty()) emptyList() else optionalApiCall(emptyList()) { loadAdminUnits(organizationId) }

        // Assigned units come first, so a unit ID present in both lists keeps its assigned entry.
        // Units without an ID are dropped.
        val organizationUnits = (assignedUnits + adminUnits)
            .filter { unit -> unit.id != null }
            .distinctBy { unit -> unit.id }
        val selectedUnitId = resolveSelectedOrganizationUnitId(organizationUnits)
        organizationScopeStore?.writeSelectedUnitId(selectedUnitId)

        val walletSummary = walletSummaryDeferred.await()
        // Runs only after the unit is resolved, because transactions are scoped to the selected
        // unit.
        val recipientList = loadOrganizationTransactions(
            limit = 25,
            organizationUnitId = selectedUnitId
        )

        val profile = profileDeferred.await()

        // The dashboard is assembled on the Default dispatcher rather than the caller's.
        withContext(Dispatchers.Default) {
            buildCustomerDashboard(
                organization = organization,
                walletSummary = walletSummary,
                organizationUnits = organizationUnits,
                preferredOrganizationUnitId = selectedUnitId,
                selectableTransactions = recipientList,
                profile = profile
            )
        }
    }

}

internal data class DashboardHotDeal(
    val id: String,
    val productId: String?,
    val headline: String,
    val body: String,
    val badge: String?,
    val imageUrl: String?,
    val ctaLabel: String,
    val deepLink: String,
    val priority: Int,
    val startAt: String?,
    val endAt: String?,
    val locale: String?
)
