/*
 * Stand-in for the core API's organization operations (part of CoreApiStub): agent cash-in, which
 * pays a customer's deposit out of the agent unit's float into the customer's wallet; float
 * transfers from one of the member's units to another unit (listed, or found by its code, till or
 * paybill); a unit's bank funding destination; and the organization's team. The organizations,
 * units, members and float wallets are CoreApiBusiness's; X-Organization-Id and
 * X-Organization-Unit-Id scope the calls as they do there.
 */
package com.garleza.stubs

import java.math.BigDecimal
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal object CoreApiOperations {
    private val operators = setOf("ORG_ADMIN", "ORG_MANAGER", "UNIT_ADMIN", "UNIT_OPERATOR")
    private val floatManagers = setOf("ORG_ADMIN", "ORG_MANAGER", "UNIT_ADMIN")

    /** Answers the operations endpoints, or null when [path] is none of them. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, body: JsonObject): JsonElement? {
        val get = call.method == "GET"
        val post = call.method == "POST"
        if (path != "/agents/deposit" && !path.startsWith("/org/wallets/transfers/") && path != "/organizations/me/users") return null
        val scope = CoreApiBusiness.scope(call, s, c)
        val q = call.query
        // The first answer to a key is the answer to every repeat of it, so nothing moves twice.
        fun once(key: String?, block: () -> JsonElement): JsonElement {
            val slot = "${c.id} $path ${key ?: return block()}"
            return s.idempotencyRecords[slot] ?: block().also { s.idempotencyRecords[slot] = it }
        }
        return when {
            post && path == "/agents/deposit" -> once(body.str("transactionReference")) { deposit(s, scope, body) }
            get && path == "/org/wallets/transfers/destinations" -> {
                val source = memberUnit(scope, q["sourceUnitId"])
                JsonArray(scope.book.units.filter { it.org == scope.org && it != source && active(it) }.sortedBy { it.name }.map(::destinationView))
            }
            get && path == "/org/wallets/transfers/destinations/resolve" -> {
                val source = memberUnit(scope, q["sourceUnitId"])
                unitBy(scope.book.units, q["identifier"])?.takeIf { it != source && active(it) }?.let(::destinationView)
                    ?: fail(404, "unit_not_found", "No unit matches ${q["identifier"]}.")
            }
            get && path == "/org/wallets/transfers/funding-destination" -> destinationView(memberUnit(scope, q["unitId"]))
            post && path == "/org/wallets/transfers/unit-to-unit" ->
                once(call.header("X-Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: body.str("idempotencyKey")) { transfer(s, scope, body) }
            get && path == "/organizations/me/users" -> team(scope, q)
            else -> null
        }
    }

    private fun active(unit: CoreApiBusiness.OrgUnit) = unit.seed.str("status") != "INACTIVE"

    private fun memberUnit(scope: CoreApiBusiness.Scope, id: String?): CoreApiBusiness.OrgUnit =
        scope.memberUnits.firstOrNull { it.id.toString() == id?.trim() } ?: fail(404, "unit_not_found", "Unit $id is not one of your units.")

    /** The unit a code, till, paybill, agent code or id names. */
    private fun unitBy(units: List<CoreApiBusiness.OrgUnit>, identifier: String?): CoreApiBusiness.OrgUnit? {
        val key = identifier?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return units.firstOrNull { u ->
            key == u.id.toString() || listOf("unitCode", "tillNumber", "paybillNumber", "agentCode").any { u.seed.str(it).equals(key, ignoreCase = true) }
        }
    }

    private fun amountOf(raw: String?): BigDecimal =
        raw?.trim()?.toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO }?.setScale(2) ?: fail(400, "invalid_amount", "Enter an amount above zero.")

    private fun destinationView(u: CoreApiBusiness.OrgUnit) = json(
        "unitId" to u.id, "organizationId" to u.org.id, "unitName" to u.name, "unitType" to u.type, "unitCode" to u.seed.str("unitCode"),
        "agentCode" to u.seed.str("agentCode"), "tillNumber" to u.seed.str("tillNumber"), "paybillNumber" to u.seed.str("paybillNumber"),
    )

    /** A customer's cash deposit at an agent: the agent's float pays it into the customer's primary wallet. */
    private fun deposit(s: CoreApiState, scope: CoreApiBusiness.Scope, body: JsonObject): JsonObject {
        if (scope.member.role !in operators) fail(403, "forbidden", "Your role may not post cash-in.")
        val agent = unitBy(scope.units, body.str("agentIdentifier"))
            ?: fail(404, "agent_not_found", "No agent unit ${body.str("agentIdentifier")} among your units.")
        if (!agent.type.equals("AGENT", ignoreCase = true)) fail(409, "not_an_agent_unit", "Cash-in can only be posted from an agent unit.")
        if (!active(agent)) fail(409, "unit_inactive", "${agent.name} is inactive.")
        val customer = s.customerByPhone(body.str("customerMsisdn"))
            ?: fail(404, "customer_not_found", "No customer has the mobile number ${body.str("customerMsisdn")}.")
        val amount = amountOf(body.str("amount"))
        s.ensureFunds(agent.wallet, amount, "AGENT_DEPOSIT")
        val receipt = s.nextReceipt()
        val reference = body.str("transactionReference")
        val payee = s.party(customer)
        s.post(agent.wallet, "AGENT_DEPOSIT", false, amount, BigDecimal.ZERO, receipt, reference, "Cash-in for customer", null, agent.party, payee)
        val credit = s.post(s.primaryWallet(customer), "AGENT_DEPOSIT", true, amount, BigDecimal.ZERO, receipt, reference, "Cash-in at ${agent.name}", null, agent.party, payee)
        return json(
            "receiptNumber" to receipt, "transactionReference" to reference, "transactionType" to "AGENT_DEPOSIT",
            "agentCode" to agent.seed.str("agentCode"), "agentName" to agent.name, "customerMsisdn" to customer.phoneNumber,
            "amount" to money(amount), "fee" to "0.00", "totalDebit" to money(amount), "netAmount" to money(amount),
            "customerNewBalance" to money(credit.balanceAfter), "agentNewFloatBalance" to money(agent.wallet.balance),
            "transactionTimestamp" to credit.at.toString(), "status" to "COMPLETED", "notes" to body.str("notes"),
        )
    }

    /** Float from one of the member's units to another unit, named by id or by its code, till or paybill. */
    private fun transfer(s: CoreApiState, scope: CoreApiBusiness.Scope, body: JsonObject): JsonObject {
        if (scope.member.role !in floatManagers) fail(403, "forbidden", "Your role may not move float between units.")
        val source = memberUnit(scope, body.str("sourceUnitId"))
        val target = body.str("destinationUnitId")?.let { id -> scope.book.units.firstOrNull { it.id.toString() == id } }
            ?: unitBy(scope.book.units, body.str("destinationUnitCode") ?: body.str("destinationTillNumber") ?: body.str("destinationPaybillNumber"))
            ?: fail(404, "destination_not_found", "No destination unit matches this transfer.")
        if (target == source) fail(400, "same_unit", "Choose a destination other than the source unit.")
        if (!active(source) || !active(target)) fail(409, "unit_inactive", "${if (active(source)) target.name else source.name} is inactive.")
        val amount = amountOf(body.str("amount"))
        s.ensureFunds(source.wallet, amount, "FLOAT_TRANSFER")
        val receipt = s.nextReceipt()
        val description = body.str("description") ?: "Float transfer"
        val out = s.post(source.wallet, "FLOAT_TRANSFER", false, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, source.party, target.party)
        val into = s.post(target.wallet, "FLOAT_TRANSFER", true, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, source.party, target.party)
        return json(
            "transactionId" to out.id, "receiptNumber" to receipt, "sourceUnitId" to source.id, "sourceUnitName" to source.name,
            "sourceOrganizationId" to source.org.id, "destinationUnitId" to target.id, "destinationUnitName" to target.name,
            "destinationOrganizationId" to target.org.id, "crossOrganization" to (source.org != target.org), "amount" to money(amount),
            "currency" to s.currency, "reference" to body.str("reference"), "idempotencyKey" to body.str("idempotencyKey"), "status" to "COMPLETED",
            "channel" to "MOBILE_APP", "sourceBalanceAfter" to money(out.balanceAfter), "destinationBalanceAfter" to money(into.balanceAfter),
            "createdAt" to out.at.toString(),
        )
    }

    /** The organization's members with the units each works in; only an organization admin may list them. */
    private fun team(scope: CoreApiBusiness.Scope, q: Map<String, String>): JsonObject {
        if (!scope.admin) fail(403, "forbidden", "Only an organization admin may list the team.")
        val rows = scope.book.members.filter { it.org == scope.org }.map { m ->
            json(
                "userProfileId" to m.customer.id, "keycloakUserId" to m.customer.sub, "username" to m.customer.username,
                "fullName" to m.customer.fullName, "phoneNumber" to m.customer.phoneNumber, "email" to m.customer.seed.str("email"),
                "userType" to "ORG_USER", "status" to (m.customer.seed.str("status") ?: "ACTIVE"), "organizationId" to m.org.id,
                "organizationName" to m.org.name,
                "assignments" to JsonArray(scope.book.units.filter { it.org == m.org && (m.unitIds == null || it.id in m.unitIds) }.map { u ->
                    json("organizationUnitId" to u.id, "organizationUnitName" to u.name, "role" to m.role, "active" to active(u))
                }),
            )
        }
        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (q["size"]?.toIntOrNull() ?: 50).coerceIn(1, 500)
        return json("page" to page, "size" to size, "totalElements" to rows.size, "items" to JsonArray(rows.drop(page * size).take(size)))
    }
}
