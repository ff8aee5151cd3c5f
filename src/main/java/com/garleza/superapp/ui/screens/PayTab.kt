/*
 * Builds the pay tab of the app shell in Compose: the menu of payment flows, each flow's form, the
 * overdraft offer and the success page shown once a payment completes. PayTab creates one submit
 * object per flow from the holders in PayTabState and the shell's state, and hands each one to its
 * screen. The screens keep their own field text and read the shared holders to decide what to
 * draw: paymentSubmitting disables the submit buttons, and a pending preview or quote switches a
 * form into a review card with a PIN. Input edits clear the pending preview or quote, so a review
 * always matches the fields. TransactionSuccessPage reads the same PayTabState, so it can be drawn
 * from outside this tab.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The pay tab's state, kept by the shell so that the success page, which stays up after the shell
 * moves to the activity tab, still has it.
 */
internal class PayTabState(context: Context) {
    /**
     * Shared by every flow built here, including the overdraft replay. While true, each submit,
     * confirm and switch-to-bulk button in this file is disabled. The overdraft accept sets it
     * before its coroutine starts.
     */
    val paymentSubmitting = mutableStateOf(false)
    /**
     * A non-null quote turns QuotedPaymentScreen from its form into the fee review card, but only
     * on the screen whose flow matches the quote's. Edits to the account or till and to the amount
     * set it back to null, and so does a tap on a recent till.
     */
    val pendingCustomerPaymentQuote = mutableStateOf<PendingCustomerPaymentQuote?>(null)
    /**
     * Starts as an empty string rather than null. It is handed to every quoted, send-money and
     * bank submit object, and to the overdraft replay.
     */
    val pendingCustomerPaymentPin = mutableStateOf<String?>("")
    /**
     * A non-null preview makes SendMoneyScreen show its confirm card in place of the first button.
     * Amount edits and Cancel set it back to null.
     */
    val pendingSendMoneyConfirmation = mutableStateOf<PendingSendMoneyConfirmation?>(null)
    /**
     * Read after the route column in PayTab, so the consent dialog shows over whichever route is
     * open. The dialog's dismiss sets it back to null.
     */
    val pendingOverdraftConsent = mutableStateOf<PendingOverdraftConsent?>(null)
    /**
     * Drawn at the top of the success page when set. It is handed to the dismiss action, the
     * download action and the copy action together with the page holder.
     */
    val transactionSuccessMessage = mutableStateOf<String?>(null)
    /**
     * While true, the success page's download-receipt button is disabled.
     */
    val transactionSuccessReceiptDownloading = mutableStateOf(false)
    /**
     * Null means no success page: TransactionSuccessPage returns before drawing anything.
     */
    val transactionSuccessPage = mutableStateOf<TransactionSuccessPageState?>(null)
    /**
     * Filled by PayTab's LaunchedEffect for the current user. The pay-bill screen shows only the
     * entries whose flow equals PaymentFlow.PAY_BILL.name.
     */
    val savedPaymentFavorites = mutableStateOf<List<PaymentFavoritePreferenceItem>>(emptyList())
    /**
     * Bulk sends and single customer payments each get their own namespace and prefix, so their
     * stored operation identities are kept apart. The single P2P store is passed in from outside
     * instead.
     */
    val p2pBulkIdentityStore = identityStore(context, "p2p_bulk", "MOBILE-P2P-BULK")
    /**
     * Used by the quoted payments, send money, mobile-to-bank, the overdraft replay and the quote
     * cancel action.
     */
    val customerPaymentIdentityStore = identityStore(context, "customer_payment", "MOBILE-PAY")

    /**
     * Each call wraps a new SharedPreferences-backed persistence for the namespace in a store that
     * uses the given prefix.
     */
    private fun identityStore(context: Context, namespace: String, prefix: String) =
        P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, namespace), prefix)
}

/** The customer's entries of the pay menu, and the business app's. */
internal fun payMenuActions(isBusinessApp: Boolean): List<PayMenuAction> = if (isBusinessApp) {
    // The business app gets six entries; they are drawn in this order, one row each. SCAN_QR comes
    // last in both lists.
    listOf(
        PayMenuAction.FLOAT_TRANSFER, PayMenuAction.CASH_IN, PayMenuAction.CASH_OUT_REQUESTS,
        PayMenuAction.REQUEST_FLOAT, PayMenuAction.PAYOUTS, PayMenuAction.SCAN_QR,
    )
} else {
    // The customer list has seven entries, with Send money first.
    listOf(
        PayMenuAction.SEND_MONEY, PayMenuAction.AIRTIME, PayMenuAction.MERCHANT, PayMenuAction.PAY_BILL,
        PayMenuAction.WITHDRAW, PayMenuAction.MOBILE_TO_BANK, PayMenuAction.SCAN_QR,
    )
}

/** The pay tab: the menu at PayRoute.MENU, else the chosen flow's screen. */
@Composable
internal fun PayTab(
    pay: PayTabState,
    payPrefill: MutableState<PaymentFlowPrefill>,
    p2pSingleIdentityStore: P2pOperationIdentityStore,
    dashboardRepository: CustomerDashboardRepository,
    analyticsTracker: AnalyticsTracker,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    onAuthorizeServicePinAction: (String, () -> Unit) -> Unit,
    onWarmUpSession: suspend () -> Unit,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    apiBaseUrl: String,
    userIdentifier: String?,
    enableRealSendMoney: Boolean,
    enableRealPayBill: Boolean,
    isBusinessApp: Boolean,
    canOpenBusinessSecureInbox: Boolean,
    scope: CoroutineScope,
    uiPreferencesStore: AppUiPreferencesStore,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    navigation: ShellNavigation,
    orgUnitContext: MutableState<OrgUnitContext?> = remember { mutableStateOf(null) },
) {
    // The destructuring is positional, because ShellNavigation is a data class: these eight names
    // bind in the order of its constructor. Reordering either side would silently bind the wrong
    // holder, for example payRoute to selectedTab.
    val (selectedTab, payRoute, customerServiceRoute, businessServiceRoute, highlightedDealProductId, showNotifications, guideSteps, guides) = navigation
    val context = LocalContext.current
    // A dashboard with no wallet id gives an empty string, not null. Send money and bulk send use
    // this resolver, while the other flows pass lambdas that also accept a null dashboard.
    val resolveWalletId: (CustomerDashboard) -> String = { it.wallet.id.orEmpty() }
    // Keyed on userIdentifier, so favourites are read once per user and read again when the
    // signed-in identifier changes. Each read replaces the whole list.
    LaunchedEffect(userIdentifier) { pay.savedPaymentFavorites.value = uiPreferencesStore.readPaymentFavorites(userIdentifier) }
    // Not remembered: it is rebuilt on every recomposition, so it always holds the current user
    // and store.
    val removeFavorite = PaymentFavoriteRemoveAction(isBusinessApp, uiPreferencesStore, userIdentifier, pay.savedPaymentFavorites)
    // Rebuilt on every recomposition, unlike the submit objects below. It is shared as onCancel by
    // both quoted screens.
    val cancelQuote = AppShellResetPaymentCallback(
        pay.customerPaymentIdentityStore, apiBaseUrl, userIdentifier.orEmpty(), dashboard, pay.pendingCustomerPaymentQuote, payPrefill, payRoute,
    )
    // Remembered only on pay and dashboardRepository. Any other argument captured here, such as
    // userIdentifier, the enable flags or isBusinessApp, keeps its value from the first build
    // until one of those two keys changes.
    val sendMoney = remember(pay, dashboardRepository) {
        AppShellSendMoneyCallback(
            context, enableRealSendMoney, enableRealPayBill, appSecuritySettings, pay.customerPaymentIdentityStore,
            resolveWalletId, userIdentifier.orEmpty(), scope, analyticsTracker, onAuthorizeSensitiveAction, notice,
            pay.pendingCustomerPaymentQuote, apiBaseUrl, dashboard, pay.paymentSubmitting, dashboardRepository,
            pay.pendingCustomerPaymentPin, p2pSingleIdentityStore, pay.pendingSendMoneyConfirmation, onWarmUpSession,
            loadDashboard, notificationsStore, notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage,
            pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, selectedTab, pay.pendingOverdraftConsent,
        )
    }
    // Takes the same arguments in the same order as send money, but resolves the wallet with a
    // lambda that accepts a null dashboard.
    val payBill = remember(pay, dashboardRepository) {
        AppShellPayBillSubmit(
            context, enableRealSendMoney, enableRealPayBill, appSecuritySettings, pay.customerPaymentIdentityStore,
            { it?.wallet?.id.orEmpty() }, userIdentifier.orEmpty(), scope, analyticsTracker, onAuthorizeSensitiveAction, notice,
            pay.pendingCustomerPaymentQuote, apiBaseUrl, dashboard, pay.paymentSubmitting, dashboardRepository,
            pay.pendingCustomerPaymentPin, p2pSingleIdentityStore, pay.pendingSendMoneyConfirmation, onWarmUpSession,
            loadDashboard, notificationsStore, notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage,
            pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, selectedTab, pay.pendingOverdraftConsent,
        )
    }
    // Same argument list and remember keys as pay bill; only the class differs.
    val payMerchant = remember(pay, dashboardRepository) {
        AppShellSubmitPayMerchant(
            context, enableRealSendMoney, enableRealPayBill, appSecuritySettings, pay.customerPaymentIdentityStore,
            { it?.wallet?.id.orEmpty() }, userIdentifier.orEmpty(), scope, analyticsTracker, onAuthorizeSensitiveAction, notice,
            pay.pendingCustomerPaymentQuote, apiBaseUrl, dashboard, pay.paymentSubmitting, dashboardRepository,
            pay.pendingCustomerPaymentPin, p2pSingleIdentityStore, pay.pendingSendMoneyConfirmation, onWarmUpSession,
            loadDashboard, notificationsStore, notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage,
            pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, selectedTab, pay.pendingOverdraftConsent,
        )
    }
    // Bulk sends use the bulk identity store, not the customer payment store. They take no
    // pay-bill flag and no pending quote, PIN or success-page holders.
    val bulkSend = remember(pay, dashboardRepository) {
        AppShellBulkSendMoneyCallback(
            context, enableRealSendMoney, appSecuritySettings, analyticsTracker, onAuthorizeSensitiveAction, notice, dashboard,
            apiBaseUrl, userIdentifier.orEmpty(), pay.p2pBulkIdentityStore, resolveWalletId, scope, pay.paymentSubmitting,
            loadDashboard, onWarmUpSession, dashboardRepository, notificationsStore, notifications, payRoute, selectedTab,
        )
    }
    // Airtime takes no identity store, API base URL or pending quote holders. It does share the
    // success-page holders, so airtime completions can open the success page too.
    val buyAirtime = remember(pay, dashboardRepository) {
        AirtimePurchaseSubmitter(
            context, appSecuritySettings, analyticsTracker, userIdentifier.orEmpty(), onAuthorizeSensitiveAction, notice, dashboard,
            scope, pay.paymentSubmitting, dashboardRepository, { it?.wallet?.id.orEmpty() }, loadDashboard, notificationsStore,
            notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage, pay.transactionSuccessReceiptDownloading,
            pay.transactionSuccessPage, selectedTab,
        )
    }
    // Remembered without keys, so the chosen bank recipient survives recompositions for as long as
    // PayTab stays composed. It is shared by MobileToBankScreen and the mobileToBank submit
    // object.
    val bankTarget = remember { mutableStateOf<BankRecipientInput?>(null) }
    val mobileToBank = remember(pay, dashboardRepository) {
        // Unlike the other flows, this one passes userIdentifier as it is, which may be null, and
        // a wallet resolver that can return null. The bank target holder is added as the last
        // argument.
        PaymentSubmitAction(
            context, enableRealSendMoney, enableRealPayBill, appSecuritySettings, pay.customerPaymentIdentityStore,
            { it?.wallet?.id }, userIdentifier, scope, analyticsTracker, onAuthorizeSensitiveAction, notice,
            pay.pendingCustomerPaymentQuote, apiBaseUrl, dashboard, pay.paymentSubmitting, dashboardRepository,
            pay.pendingCustomerPaymentPin, p2pSingleIdentityStore, pay.pendingSendMoneyConfirmation, onWarmUpSession,
            loadDashboard, notificationsStore, notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage,
            pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, selectedTab, pay.pendingOverdraftConsent, bankTarget,
        )
    }
    // A single scrolling column holds whichever route is open. The screens emit their fields
    // straight into it.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // Routes with no branch here fall to the else branch, which shows the route's title in the
        // available-later text.
        when (payRoute.value) {
            PayRoute.MENU -> {
                // Rebuilt on each recomposition while the menu is open. It carries every guide
                // holder, so a menu action can switch tabs and start a guide.
                val onAction = PayMenuActionHandler(
                    analyticsTracker, context, p2pSingleIdentityStore, canOpenBusinessSecureInbox, notice,
                    payPrefill, apiBaseUrl, userIdentifier.orEmpty(), dashboard, payRoute, appSecuritySettings,
                    onAuthorizeServicePinAction, highlightedDealProductId, customerServiceRoute, isBusinessApp,
                    uiPreferencesStore, guideSteps.pay, guideSteps.wallet, guideSteps.activity, guideSteps.profile,
                    selectedTab, businessServiceRoute, showNotifications, guides.payStepName, guides.payVisible,
                    guides.walletStepName, guides.walletVisible, guides.activityStepName, guides.activityVisible,
                    guides.profileStepName, guides.profileVisible,
                )
                Text(stringResource(R.string.pay_menu_hint), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.padding(4.dp))
                // Each row is clickable across its full width, and tapping it hands that action to
                // onAction.
                payMenuActions(isBusinessApp).forEach { action ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onAction(action) }.padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon has no content description, because the label text in the same
                        // row names the entry.
                        Icon(action.icon, contentDescription = null)
                        Spacer(Modifier.width(16.dp))
                        Text(stringResource(action.labelRes), style = MaterialTheme.typography.titleMedium)
                    }
                    HorizontalDivider()
                }
                // The people paid before (the core API's beneficiaries): a tap opens Send money for them.
                val recentRecipients = dashboard.value?.recipientSuggestions.orEmpty()
                // With no dashboard, or no suggestions, the whole recent-recipients section is
                // left out, heading included.
                if (recentRecipients.isNotEmpty()) {
                    Text(stringResource(R.string.send_money_recent_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
                    Text(stringResource(R.string.pay_hub_recent_recipients_subtitle), style = MaterialTheme.typography.bodySmall)
                    // Built once per composition of this section and shared by every recipient row
                    // below.
                    val prefillRecent = RecentRecipientPrefillAction(p2pSingleIdentityStore, apiBaseUrl, userIdentifier.orEmpty(), dashboard, payPrefill, payRoute)
                    // Each row shows the label and number and passes both to the prefill action.
                    recentRecipients.forEach { recent ->
                        Text(
                            recent.label + " · " + recent.mobileNumber,
                            modifier = Modifier.fillMaxWidth().clickable { prefillRecent(SendMoneyRecentRecipient(recent.label, recent.mobileNumber)) }.padding(vertical = 10.dp),
                        )
                    }
                }
            }
            PayRoute.SEND_MONEY -> {
                // SendMoneyScreen remembers its fields without keys, so prefill only seeds them
                // when the screen enters composition. A later payPrefill change does not reset
                // them, unlike the keyed pay-bill route.
                SendMoneyScreen(pay, payPrefill.value, sendMoney)
                // Hands both identity stores to the reset action. It stays disabled while a
                // payment is submitting, so the route cannot change in the middle of a send.
                TextButton(
                    onClick = SendToManyResetAction(
                        p2pSingleIdentityStore, pay.p2pBulkIdentityStore, apiBaseUrl, userIdentifier.orEmpty(), dashboard, payPrefill, payRoute,
                    ),
                    enabled = !pay.paymentSubmitting.value,
                ) { Text(stringResource(R.string.send_money_bulk_title)) }
            }
            // The wallet currency may be null when there is no dashboard.
            PayRoute.SEND_TO_MANY -> SendToManyScreen(
                pay, dashboard.value?.wallet?.currency, bulkSend,
                AppShellResetBulkSendMoney(pay.p2pBulkIdentityStore, apiBaseUrl, userIdentifier.orEmpty(), dashboard, payRoute),
            )
            // The default airtime number is the profile phone number, else the user identifier.
            // That value is normalised by normalizeEswatiniMobileNumber before the screen gets it.
            PayRoute.BUY_AIRTIME -> AirtimeScreen(
                pay, dashboard.value?.wallet?.currency,
                normalizeEswatiniMobileNumber(firstNonBlank(dashboard.value?.profile?.phoneNumber, userIdentifier)), buyAirtime,
            )
            // Shares the remembered bankTarget holder with the submit object built above.
            PayRoute.MOBILE_TO_BANK -> MobileToBankScreen(pay, dashboardRepository, bankTarget, mobileToBank)
            // key on the prefill value: when payPrefill.value changes, the quoted screen is torn
            // down and rebuilt. Its remembered fields then start again from the new prefill, for
            // example after a favourite biller is picked.
            PayRoute.PAY_BILL -> key(payPrefill.value) {
                // The seven-argument lambda forwards the screen's submit call unchanged:
                // recipient, amount, reference, an unused null slot, PIN, biller code and biller
                // name.
                QuotedPaymentScreen(PaymentFlow.PAY_BILL, pay, payPrefill.value, dashboard.value, { removeFavorite(it) }, FavoriteBillerPrefillAction(context, payPrefill, payRoute), cancelQuote) { a, b, c, d, e, f, g ->
                    payBill.invoke(a, b, c, d, e, f, g)
                }
            }
            // Not wrapped in key, and it gets no favourite handlers, so the defaults for those do
            // nothing.
            PayRoute.PAY_MERCHANT -> QuotedPaymentScreen(PaymentFlow.PAY_MERCHANT, pay, payPrefill.value, dashboard.value, onCancel = cancelQuote) { a, b, c, d, e, f, g ->
                payMerchant.invoke(a, b, c, d, e, f, g)
            }
            // Agent withdraw gets its own page with the shared holders, rather than a quoted
            // screen.
            PayRoute.AGENT_WITHDRAW -> AgentWithdrawPage(
                pay, dashboardRepository, analyticsTracker, onAuthorizeSensitiveAction, onWarmUpSession, loadDashboard, apiBaseUrl,
                userIdentifier, isBusinessApp, scope, uiPreferencesStore, notice, dashboard, notificationsStore, notifications,
                payRoute, selectedTab,
            )
            // The QR journey is the only route that receives orgUnitContext.
            PayRoute.SCAN_QR -> QrJourneyPage(
                pay, isBusinessApp, dashboardRepository, appSecuritySettings, onAuthorizeSensitiveAction, analyticsTracker,
                loadDashboard, scope, notice, dashboard, orgUnitContext, notificationsStore, notifications, payRoute, selectedTab,
            )
            else -> Text(stringResource(R.string.payment_flow_available_later, stringResource(payRoute.value.titleRes)))
        }
    }
    // Checked after the route column, so the consent dialog can open over any route.
    val consent = pay.pendingOverdraftConsent.value
    if (consent != null) {
        // Accepting sets paymentSubmitting at once, before the coroutine runs, so every submit
        // button is disabled for the whole enrol-and-replay. Both the consent holder and the
        // submitting holder are handed to the replay.
        OverdraftConsentDialog(
            consent = consent,
            onDismiss = { pay.pendingOverdraftConsent.value = null },
            onAccept = {
                pay.paymentSubmitting.value = true
                scope.launch {
                    // The replay gets the same holders and the customer payment identity store as
                    // the single-payment flows. That is how the continued payment reaches the same
                    // pending and success state.
                    enrollOverdraftAndContinue(
                        dashboardRepository, consent, pay.pendingOverdraftConsent, pay.paymentSubmitting, context,
                        enableRealSendMoney, enableRealPayBill, appSecuritySettings, pay.customerPaymentIdentityStore,
                        { it?.wallet?.id.orEmpty() }, userIdentifier, scope, analyticsTracker, onAuthorizeSensitiveAction,
                        notice, pay.pendingCustomerPaymentQuote, apiBaseUrl, dashboard, pay.pendingCustomerPaymentPin,
                        p2pSingleIdentityStore, pay.pendingSendMoneyConfirmation, onWarmUpSession, loadDashboard,
                        notificationsStore, notifications, payRoute, isBusinessApp, pay.transactionSuccessMessage,
                        pay.transactionSuccessReceiptDownloading, pay.transactionSuccessPage, selectedTab,
                    )
                }
            },
        )
    }
}

/** The shell's four guide-step lists, as the pay menu hands them to switchTab. */
internal class GuideStepLists(
    val pay: List<CustomerPayGuideStep>,
    val wallet: List<CustomerWalletGuideStep>,
    val activity: List<CustomerActivityGuideStep>,
    val profile: List<CustomerProfileGuideStep>,
)

/** The shell's eight guide holders. */
internal class GuideStates(
    val payStepName: MutableState<String?>,
    val payVisible: MutableState<Boolean>,
    val walletStepName: MutableState<String?>,
    val walletVisible: MutableState<Boolean>,
    val activityStepName: MutableState<String?>,
    val activityVisible: MutableState<Boolean>,
    val profileStepName: MutableState<String?>,
    val profileVisible: MutableState<Boolean>,
)

/** The shell's navigation state that the pay, wallet and services tabs hand on to their link pieces. */
internal data class ShellNavigation(
    val selectedTab: MutableState<AppTab>,
    val payRoute: MutableState<PayRoute>,
    val customerServiceRoute: MutableState<CustomerServiceRoute?>,
    val businessServiceRoute: MutableState<BusinessServiceRoute?>,
    val highlightedDealProductId: MutableState<String?>,
    val showNotifications: MutableState<Boolean>,
    val guideSteps: GuideStepLists,
    val guides: GuideStates,
)

/**
 * Send money: recipient, amount and reference give a preview (recipient name, fee, total debit);
 * the preview's PIN confirms the send.
 */
@Composable
private fun SendMoneyScreen(pay: PayTabState, prefill: PaymentFlowPrefill, sendMoney: AppShellSendMoneyCallback) {
    /**
     * Seeded from the prefill once. The remember has no key, so a new prefill does not overwrite
     * what is typed.
     */
    val recipient = remember { mutableStateOf(prefill.recipient.orEmpty()) }
    /**
     * Starts empty and is changed only through RecipientChangeHandler, which also receives the
     * recipient holder.
     */
    val contactName = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf(prefill.amount.orEmpty()) }
    val reference = remember { mutableStateOf(prefill.reference.orEmpty()) }
    /**
     * Local to this screen, so the PIN is lost whenever the screen leaves composition.
     */
    val pin = remember { mutableStateOf("") }
    /**
     * Read once per composition; both the first button and the confirm controls use it.
     */
    val busy = pay.paymentSubmitting.value
    Text(stringResource(R.string.payment_flow_send_money_helper), style = MaterialTheme.typography.bodyMedium)
    /**
     * Recipient edits go through RecipientChangeHandler; this field does not itself clear the
     * preview.
     */
    OutlinedTextField(
        value = recipient.value,
        onValueChange = RecipientChangeHandler(recipient, contactName),
        label = { Text(stringResource(R.string.send_money_phone_number_label)) },
        supportingText = { Text(stringResource(R.string.send_money_recipient_help)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        modifier = Modifier.fillMaxWidth(),
    )
    /**
     * Changing the amount drops the preview, so a confirm card can never show or send an amount
     * different from the field.
     */
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = it; pay.pendingSendMoneyConfirmation.value = null },
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = reference.value,
        onValueChange = ReferenceChangeAction(reference),
        label = { Text(stringResource(R.string.payment_reference_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    /**
     * The confirm card is drawn from this preview's own values, not from the fields.
     */
    val preview = pay.pendingSendMoneyConfirmation.value
    if (preview == null) {
        // The first press passes a null PIN; only the confirm card below passes one.
        Button(
            onClick = { sendMoney(recipient.value, amount.value, reference.value, null, null, null, null) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text(stringResource(R.string.payment_flow_send_money_cta)) }
        // Returns early, so no confirm card is drawn while there is no preview.
        return
    }
    Card(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.send_money_confirm_title), style = MaterialTheme.typography.titleMedium)
            // Shows the name from the preview next to the number it will be sent to.
            Text(stringResource(R.string.send_money_sending_to, preview.recipientName, preview.recipient))
            SendMoneyConfirmAmountFeeRow(money(preview.amount, preview.currency), money(preview.fee, preview.currency))
            Text(stringResource(R.string.send_money_confirm_total_label) + ": " + money(preview.totalDebit, preview.currency))
            // Confirm sends the preview's recipient, amount and reference with the typed PIN, not
            // the current field text.
            TransactionPinSubmit(
                pin, !busy, { sendMoney(preview.recipient, preview.amount, preview.reference, null, pin.value, null, null) },
                keyboardActions = SendMoneyConfirmCanSendImeAction(pin, !busy && pin.value.length == 4) {
                    sendMoney(preview.recipient, preview.amount, preview.reference, null, it, null, null)
                },
            ) { Text(stringResource(R.string.send_money_confirm_send_action)) }
            // Cancel clears only the preview; the typed fields and the PIN stay as they were.
            OutlinedButton(
                onClick = { pay.pendingSendMoneyConfirmation.value = null },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.action_cancel)) }
        }
    }
}

/**
 * Pay bill or pay merchant: the biller (chosen from the billers, searchable) or the merchant's till,
 * the account and amount give a fee quote; the quote's PIN pays it.
 */
@Composable
private fun QuotedPaymentScreen(
    flow: PaymentFlow,
    pay: PayTabState,
    prefill: PaymentFlowPrefill,
    dashboard: CustomerDashboard?,
    removeFavorite: (PaymentFavoritePreferenceItem) -> Unit = {},
    pickFavoriteBiller: (FavoriteBillerView) -> Unit = {},
    onCancel: () -> Unit = {},
    submit: (String, String, String, String?, String?, String?, String?) -> Unit,
) {
    // All seven holders are keyed on flow and seeded from the prefill. Pay bill is wrapped in key
    // by PayTab, so it is also rebuilt on a new prefill; pay merchant is not.
    val recipient = remember(flow) { mutableStateOf(prefill.recipient.orEmpty()) }
    val amount = remember(flow) { mutableStateOf(prefill.amount.orEmpty()) }
    val reference = remember(flow) { mutableStateOf(prefill.reference.orEmpty()) }
    // Null until a biller is chosen; a null code keeps the pay-bill screen on the biller picker.
    val billerCode = remember(flow) { mutableStateOf(prefill.billerCode) }
    val billerName = remember(flow) { mutableStateOf(prefill.billerName) }
    // Filter text for the list of available billers; it is not sent with the payment.
    val search = remember(flow) { mutableStateOf("") }
    val pin = remember(flow) { mutableStateOf("") }
    // Read once per composition and used by the first button and the PIN submit.
    val busy = pay.paymentSubmitting.value
    Text(stringResource(flow.helperRes), style = MaterialTheme.typography.bodyMedium)
    // Pay bill works in two stages: first a biller, then the account, amount and reference fields.
    if (flow == PaymentFlow.PAY_BILL) {
        // Until a code is set, the screen shows only saved favourites, the core API's billers and
        // the searchable list. It then returns before any input field is drawn.
        if (billerCode.value == null) {
            // Saved billers first: a tap fills the biller and account, Remove forgets one.
            Text(stringResource(R.string.pay_bill_favorites_title), style = MaterialTheme.typography.titleSmall)
            // Saved favourites are matched by the flow's enum name as a string.
            val favorites = pay.savedPaymentFavorites.value.filter { it.flow == PaymentFlow.PAY_BILL.name }
            // The empty text is drawn before the (empty) loop, so the section heading is never
            // left with nothing under it.
            if (favorites.isEmpty()) Text(stringResource(R.string.pay_bill_favorites_empty), style = MaterialTheme.typography.bodySmall)
            favorites.forEach { favorite ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A tap sets recipient, code and name together. The non-null code then moves
                    // the next composition past the picker.
                    Text(
                        favorite.label + " · " + favorite.recipient,
                        modifier = Modifier.weight(1f).clickable {
                            recipient.value = favorite.recipient
                            billerCode.value = favorite.billerCode
                            billerName.value = favorite.billerName
                        }.padding(vertical = 10.dp),
                    )
                    // Removal goes through removeFavorite, which PayTab wires to
                    // PaymentFavoriteRemoveAction.
                    TextButton(onClick = { removeFavorite(favorite) }) { Text(stringResource(R.string.action_remove)) }
                }
            }
            // The core API's favourite billers: a tap prefills the bill with the biller, account and last amount.
            dashboard?.recentBillers.orEmpty().forEach { biller ->
                Text(
                    listOf(firstNonBlank(biller.billerName, biller.billerCode).orEmpty(), biller.accountNumber.orEmpty(), money(biller.lastPaymentAmount, dashboard?.wallet?.currency)).joinToString(" · "),
                    modifier = Modifier.fillMaxWidth().clickable { pickFavoriteBiller(biller) }.padding(vertical = 10.dp),
                )
            }
            // Only filters the biller list below; it does not clear any quote.
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                label = { Text(stringResource(R.string.payment_biller_search_label)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Blank search shows every biller. Otherwise the trimmed text is matched as a
            // case-insensitive substring of the name: "  ele " becomes "ele" and matches
            // "Electricity". Billers with a null name are matched against an empty string.
            dashboard?.availableBillers.orEmpty()
                .filter { search.value.isBlank() || it.name.orEmpty().contains(search.value.trim(), ignoreCase = true) }
                .forEach { biller ->
                    Text(
                        biller.name.orEmpty(),
                        modifier = Modifier.fillMaxWidth().clickable {
                            // The code comes from firstNonBlank over code, then shortCode, and the
                            // name is stored alongside it.
                            billerCode.value = firstNonBlank(biller.code, biller.shortCode)
                            billerName.value = biller.name
                        }.padding(vertical = 10.dp),
                    )
                }
            // Leaves the screen at the picker stage, so no input field, quote card or submit
            // button is drawn yet.
            return
        }
        // Once a biller is set, only its name is shown above the account field.
        Text(stringResource(R.string.payment_selected_biller_hint, billerName.value.orEmpty()))
    }
    // Pay merchant has no biller stage; recent tills appear above the same three fields.
    if (flow == PaymentFlow.PAY_MERCHANT) {
        // Tills paid before, from the recent transactions: a tap fills the till.
        val merchants = dashboard?.transactions.orEmpty().filter { !it.payeeTill.isNullOrBlank() }
            .map { RecentMerchantRecipient(firstNonBlank(it.merchantName, it.payeeTill)!!, it.payeeTill!!, it.timestamp) }
            .distinctBy { it.tillCode }
        // The heading is always drawn for merchants, with an empty text when there are no tills.
        Text(stringResource(R.string.pay_merchant_recent_title), style = MaterialTheme.typography.titleSmall)
        if (merchants.isEmpty()) Text(stringResource(R.string.pay_merchant_recent_empty), style = MaterialTheme.typography.bodySmall)
        merchants.forEach { merchant ->
            Text(
                merchant.label + " · " + merchant.tillCode,
                modifier = Modifier.fillMaxWidth().clickable {
                    // Filling the till also drops any quote, because the quote would no longer
                    // match the recipient.
                    recipient.value = merchant.tillCode
                    pay.pendingCustomerPaymentQuote.value = null
                }.padding(vertical = 10.dp),
            )
        }
    }
    // This is the account number for bills and the till for merchants. Any edit drops the quote,
    // so the review can't show a stale recipient.
    OutlinedTextField(
        value = recipient.value,
        onValueChange = { recipient.value = it; pay.pendingCustomerPaymentQuote.value = null },
        label = {
            Text(stringResource(if (flow == PaymentFlow.PAY_BILL) R.string.payment_account_number_label else R.string.payment_recipient_label_pay_merchant))
        },
        modifier = Modifier.fillMaxWidth(),
    )
    // Editing the amount drops the quote for the same reason as the recipient field.
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = it; pay.pendingCustomerPaymentQuote.value = null },
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    // Reference edits go through ReferenceChangeAction; this field does not itself clear the
    // quote.
    OutlinedTextField(
        value = reference.value,
        onValueChange = ReferenceChangeAction(reference),
        label = { Text(stringResource(R.string.payment_reference_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    // The shared quote only counts on its own flow's screen. A pay-bill quote, for example, leaves
    // the merchant screen on its form.
    val quote = pay.pendingCustomerPaymentQuote.value?.takeIf { it.flow == flow }
    if (quote == null) {
        // Asks for a quote: the PIN slot is null, and the biller code and name are null for
        // merchants.
        Button(
            onClick = { submit(recipient.value, amount.value, reference.value, null, null, billerCode.value, billerName.value) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text(stringResource(flow.ctaRes)) }
        // Returns early, so no review card is drawn while there is no matching quote.
        return
    }
    Card(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The fee figures come from the nested quote object; the recipient and biller come
            // from the outer pending record.
            val fee = quote.quote
            Text(stringResource(R.string.payment_fee_quote_review_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.payment_fee_quote_principal) + ": " + money(fee.principal, fee.currency))
            Text(stringResource(R.string.payment_fee_quote_payer_fee) + ": " + money(fee.payerFee, fee.currency))
            Text(stringResource(R.string.payment_fee_quote_total_debit) + ": " + money(fee.totalDebit, fee.currency))
            // Authorising sends the quote's own recipient, amount, reference and biller, together
            // with the typed PIN.
            TransactionPinSubmit(pin, !busy, { submit(quote.recipient, quote.amount, quote.reference, null, pin.value, quote.billerCode, quote.billerName) }) {
                Text(stringResource(R.string.payment_fee_quote_authorize_action))
            }
            // Both routes wire this Cancel to PayTab's AppShellResetPaymentCallback.
            OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.action_cancel)) }
        }
    }
}

/**
 * The transaction PIN field (digits only, at most four) and the button that submits with it, enabled once the PIN
 * has four digits and [enabled] holds; shared by the pay screens.
 */
@Composable
internal fun TransactionPinSubmit(
    pin: MutableState<String>,
    enabled: Boolean,
    onSubmit: () -> Unit,
    buttonModifier: Modifier = Modifier.fillMaxWidth(),
    onPinChange: (String) -> Unit = SendMoneyConfirmPinFilter(pin),
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    label: @Composable RowScope.() -> Unit,
) {
    // Input goes through onPinChange. Callers that replace the default filter must keep the PIN to
    // four digits themselves, because the button stays disabled for any other length.
    OutlinedTextField(
        value = pin.value,
        onValueChange = onPinChange,
        label = { Text(stringResource(R.string.payment_transaction_pin_label)) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        keyboardActions = keyboardActions,
        modifier = Modifier.fillMaxWidth(),
    )
    // The button is enabled only when the caller's flag holds and the PIN has exactly four
    // characters, for example not while busy.
    Button(onClick = onSubmit, enabled = enabled && pin.value.length == 4, modifier = buttonModifier, content = label)
}

/** The 409 overdraft offer: accepting enrols and replays the same payment under the same key. */
@Composable
private fun OverdraftConsentDialog(consent: PendingOverdraftConsent, onDismiss: () -> Unit, onAccept: () -> Unit) {
    // Missing offer amounts are shown as empty text, not hidden.
    val offer = consent.consent
    // A tap outside the dialog, or "not now", calls onDismiss; PayTab wires that to clearing the
    // pending consent.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.overdraft_consent_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.overdraft_wallet_available, offer.walletAvailable.orEmpty()))
                Text(stringResource(R.string.overdraft_shortfall_needed, offer.shortfallAmount.orEmpty()))
                Text(stringResource(R.string.overdraft_recovery_disclosure))
            }
        },
        confirmButton = { TextButton(onClick = onAccept) { Text(stringResource(R.string.overdraft_accept_continue)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_not_now)) } },
    )
}

/**
 * The page shown over the shell once a payment completes: what was paid to whom, the receipt
 * reference, and share and done actions.
 */
@Composable
internal fun TransactionSuccessPage(
    pay: PayTabState,
    dashboardRepository: CustomerDashboardRepository? = null,
    addTip: ((PaymentFavoritePreferenceItem) -> Unit)? = null,
    viewReceipt: ((TransactionSuccessPageState) -> Unit)? = null,
    saveFavorite: ((TransactionSuccessPageState) -> Unit)? = null,
) {
    // With no page state nothing is drawn, so clearing the holder is enough to close the page.
    val page = pay.transactionSuccessPage.value ?: return
    val context = LocalContext.current
    // This scope belongs to the page, and the download action runs in it.
    val scope = rememberCoroutineScope()
    // usePlatformDefaultWidth is off, and the card below fills the screen, so the dialog covers
    // the whole window.
    Dialog(
        onDismissRequest = TransactionSuccessDismissAction(pay.transactionSuccessPage, pay.transactionSuccessMessage),
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Card(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.transaction_success_title), style = MaterialTheme.typography.headlineSmall)
                // The message uses the theme's tertiary colour; download and copy results are set
                // into the same holder.
                pay.transactionSuccessMessage.value?.let { TransactionSuccessMessage(it, MaterialTheme.colorScheme.tertiary) }
                Text(money(page.amount, page.currency), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(R.string.transaction_success_paid_to) + ": " + page.recipientName)
                page.recipientDetail?.let { Text(it) }
                // The cost line appears only when the page carries a fee.
                page.fee?.let { Text(stringResource(R.string.transaction_success_cost_label) + ": " + money(it, page.currency)) }
                page.reference?.let { Text(stringResource(R.string.transaction_success_transaction_id) + ": " + it) }
                OutlinedButton(onClick = ShareTransactionSuccessAction(context, page), modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.transaction_success_share_details))
                }
                // Download and copy both need a reference and a repository. Callers that leave
                // dashboardRepository at its default null never see these buttons.
                if (page.reference != null && dashboardRepository != null) {
                    OutlinedButton(
                        onClick = DownloadReceiptsAction(
                            page, context, scope, pay.transactionSuccessMessage, pay.transactionSuccessReceiptDownloading, dashboardRepository,
                        ),
                        enabled = !pay.transactionSuccessReceiptDownloading.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(stringResource(R.string.transaction_success_download_receipt)) }
                    // Receives the message holder so the copy action can set a result message.
                    OutlinedButton(onClick = CopyReceiptReferencesAction(page, context, pay.transactionSuccessMessage), modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.receipt_copy_ref))
                    }
                }
                // This button appears only when the caller supplies a viewReceipt handler.
                if (viewReceipt != null) {
                    OutlinedButton(onClick = { viewReceipt(page) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.receipt_view_receipt)) }
                }
                // The tip button appears only for merchant payments that carry a favourite, when
                // the caller supplies addTip.
                if (page.flow == PaymentFlow.PAY_MERCHANT && page.favorite != null && addTip != null) {
                    OutlinedButton(onClick = { addTip(page.favorite) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.transaction_success_add_tip))
                    }
                }
                // The save button needs both a favourite on the page and a saveFavorite handler.
                if (page.favorite != null && saveFavorite != null) {
                    OutlinedButton(onClick = { saveFavorite(page) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.transaction_success_add_to_favorites))
                    }
                }
                // Done uses the same dismiss action as the dialog's own dismiss, so both close the
                // page the same way.
                Button(
                    onClick = TransactionSuccessDismissAction(pay.transactionSuccessPage, pay.transactionSuccessMessage),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.action_done)) }
            }
        }
    }
}

/** The success page as plain text for the share sheet: title, amount, recipient and reference. */
internal fun buildTransactionSuccessShareText(context: Context, successPage: TransactionSuccessPageState): String =
    listOfNotNull(
        successPage.title,
        money(successPage.amount, successPage.currency),
        context.getString(R.string.transaction_success_paid_to) + ": " + successPage.recipientName,
        successPage.recipientDetail,
        successPage.reference?.let { context.getString(R.string.transaction_success_transaction_id) + ": " + it },
        successPage.completedAt.toString(),
    ).joinToString("\n")
