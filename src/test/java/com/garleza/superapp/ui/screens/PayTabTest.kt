package com.garleza.superapp.ui.screens

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import com.garleza.stubs.json
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTabTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    private fun repository(user: String) = CustomerDashboardRepository(
        CoreApiClient("https://api.test.platform.example/api/v1", { StubJwt.unsigned(json("preferred_username" to user)) }),
    )
    private val thandi = repository("thandi")
    private fun balance(repo: CustomerDashboardRepository) =
        BigDecimal(runBlocking { repo.loadCore() }.balance.currentBalance)

    private lateinit var pay: PayTabState
    private val notice = mutableStateOf<String?>(null)

    /** The pay tab on its send-money route, with step-up approved at once. */
    private fun showSendMoney() {
        val dashboard = mutableStateOf<CustomerDashboard?>(runBlocking { thandi.loadCore() })
        compose.setContent {
            val context = LocalContext.current
            pay = remember { PayTabState(context) }
            val notificationsStore = remember { InAppNotificationsStore(context) }
            PayTab(
                pay, remember { mutableStateOf(PaymentFlowPrefill()) },
                remember { P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, "single"), "P2P") }, thandi, NoOpAnalyticsTracker,
                AppSecuritySettings(hasServicePin = true, biometricUnlockEnabled = false), { _, ok -> ok() }, { _, ok -> ok() },
                {}, { _, _, _ -> dashboard.value = thandi.loadCore() }, "https://api.test.platform.example/api/v1", "thandi",
                true, true, false, false, rememberCoroutineScope(), AppUiPreferencesStore(context), notice,
                dashboard, notificationsStore, mutableStateOf(emptyList()), mutableStateOf(AppTab.PAY),
                mutableStateOf(PayRoute.SEND_MONEY), mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(false), GuideStepLists(emptyList(), emptyList(), emptyList(), emptyList()),
                GuideStates(
                    mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false),
                    mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false),
                ),
            )
        }
    }

    private fun send(amount: String) {
        compose.onNodeWithText("Recipient mobile number").performTextInput("78111222")
        compose.onNodeWithText("Amount").performTextInput(amount)
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil(60_000) { pay.pendingSendMoneyConfirmation.value != null }
        compose.onNodeWithText("Transaction PIN").performScrollTo().performTextInput("2580")
        compose.onNodeWithText("Send").performScrollTo().performClick()
    }

    @Test
    fun sendMoneyPreviewsTheFeeAndMovesBothBalances() {
        val sipho = repository("sipho")
        val before = balance(thandi) to balance(sipho)
        showSendMoney()
        send("100")
        compose.waitUntil(60_000) { pay.transactionSuccessPage.value != null || notice.value != null }
        assertNull(notice.value)
        val page = pay.transactionSuccessPage.value!!
        assertEquals("Sipho", page.recipientName.substringBefore(' '))
        assertEquals(before.first - BigDecimal(page.totalDebit), balance(thandi))
        assertEquals(before.second + BigDecimal("100.00"), balance(sipho))
    }

    @Test
    fun overdraftConsentReplaysTheSamePaymentOnce() {
        val before = balance(thandi)
        showSendMoney()
        send((before + BigDecimal("50")).toPlainString())
        compose.waitUntil(60_000) { pay.pendingOverdraftConsent.value != null }
        compose.onNodeWithText("Accept and continue").performClick()
        compose.waitUntil(60_000) { pay.transactionSuccessPage.value != null }
        assertNull(pay.pendingOverdraftConsent.value)
        // Paid once, under the consent's key: the balance is down by one total debit.
        assertEquals(before - BigDecimal(pay.transactionSuccessPage.value!!.totalDebit), balance(thandi))
    }
}
