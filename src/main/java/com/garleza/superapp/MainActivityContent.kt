/*
 * Builds the main activity's whole Compose tree: it picks light or dark theme, then shows either
 * the signed-out flow or the signed-in shell. The signed-out flow covers the customer login
 * routes, the registration steps and a language picker. The signed-in shell adds mini apps, the
 * lock screen, a PIN setup dialog, biometric opt-in and step-up approval. Each piece of UI state
 * is a remembered MutableState holder, passed as the holder itself into handler objects, so those
 * handlers and this composable read and write the same values. The activity's isBusy, error and
 * isLoggedIn states are shared the same way. Flipping isLoggedIn drives most effects: re-reading
 * the remembered customer, clearing signed-in state, permission requests, token keep-alive and
 * session restore.
 */
package com.garleza.superapp

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.lifecycleScope
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.analytics.DefaultAnalyticsTracker
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.auth.Biometrics
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.i18n.AppLocaleStore
import com.garleza.superapp.miniapps.MiniAppsApiClient
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.MainActivity.AuthRoute
import com.garleza.superapp.MainActivity.CustomerLoginRoute
import com.garleza.superapp.MainActivity.RegistrationDone
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.AppLockScreen
import com.garleza.superapp.ui.screens.AppShell
import com.garleza.superapp.ui.screens.CustomerPinSetupScreen
import com.garleza.superapp.ui.screens.CustomerRegistrationScreen
import com.garleza.superapp.ui.screens.CustomerWelcomeScreen
import com.garleza.superapp.ui.screens.MiniAppContainerScreen
import com.garleza.superapp.ui.screens.OrganizationRegistrationWizardScreen
import com.garleza.superapp.ui.screens.RegistrationChooserScreen
import com.garleza.superapp.ui.screens.RegistrationSubmittedScreen
import com.garleza.superapp.ui.screens.RememberedCustomerReauthScreen
import com.garleza.superapp.ui.screens.RememberedCustomerUnlockScreen
import com.garleza.superapp.ui.theme.Emali2Theme
import com.garleza.superapp.ui.theme.LocalEmali2WindowSpec
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity's content, set by MainActivity.onCreate. The activity (an AppCompatActivity, so a
 * FragmentActivity) is the host passed as this@appContent to Biometrics.authenticateForUnlock for
 * every biometric prompt below.
 */
@Composable
internal fun MainActivity.appContent() {
    // Built from the activity and remembered outside the theme, so the stored theme mode can be
    // read before the theme is applied.
    val uiPreferencesStore = remember { AppUiPreferencesStore(this) }

    // The run block only scopes the many locals below; everything inside depends on the theme mode
    // read here.
    run {
      val context = LocalContext.current
      // Read from preferences once, on first composition. ThemeModeWriter later receives this
      // holder, so a change made in settings recomposes and re-themes at once.
      val themeModeState = remember { mutableStateOf(uiPreferencesStore.readThemeMode()) }
      var themeMode by themeModeState
      // SYSTEM is re-evaluated on every recomposition, so a platform dark-mode switch re-themes
      // without touching the stored preference.
      val darkTheme = when (themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
      }
      Emali2Theme(darkTheme = darkTheme) {
      // Unlike the stores below, this is not keyed on context, so it is built only once for this
      // composition.
      val oidc = remember { OidcConfig.fromResources(context) }
      val localeStore = remember(context) { AppLocaleStore(context) }
      val organizationScopeStore = remember(context) { OrganizationScopeStore(context) }
      val store = remember(context) { RememberedCustomerStore(context) }
      val customerResumeStateStore = remember(context) { CustomerResumeStateStore(context) }
      // The holder, not the value, is handed to the login actions. The language dialog updates
      // both the store and this state, so the header label follows the choice.
      val languageTagHolder = remember { mutableStateOf(localeStore.readLanguageTag()) }
      var languageTag by languageTagHolder
      var showLanguageDialog by remember { mutableStateOf(false) }
      val windowSpec = LocalEmali2WindowSpec.current
      // Strings are resolved here because stringResource is composable. The handlers and callbacks
      // below run outside composition and receive already-resolved text.
      val appName = stringResource(R.string.app_name)
      val securityStore = remember(context) { AppSecurityStore(context) }
      // Remembered so the same value serves as a DisposableEffect key and as the base address for
      // every API client and screen below.
      val coreBaseUrl = remember { "https://api.test.platform.example/api/v1" }
      // These boolean resources are passed straight to AppShell as the two real-payment switches.
      val enableRealSendMoney = booleanResource(R.bool.use_real_send_money)
      val enableRealPayBill = booleanResource(R.bool.use_real_pay_bill)
      val errNoBrowser = stringResource(R.string.error_no_browser_available)
      val errStartLoginFailed = stringResource(R.string.error_start_login_failed)
      val errUnlockIncorrectPin = stringResource(R.string.error_unlock_incorrect_pin)
      val errBiometricUnlockFailed = stringResource(R.string.error_biometric_unlock_failed)
      val errCustomerSessionRestoreFailed = stringResource(R.string.error_customer_session_restore_failed)
      val biometricsUnavailable = stringResource(R.string.biometrics_unavailable)
      val languageChooseTitle = stringResource(R.string.language_choose_title)
      val languageEnglish = stringResource(R.string.language_english)
      val languageSiswati = stringResource(R.string.language_siswati)
      val closeLabel = stringResource(R.string.action_close)
      val actionNotNow = stringResource(R.string.action_not_now)
      val actionEnable = stringResource(R.string.action_enable)
      val registerChooseTitle = stringResource(R.string.register_choose_title)
      val registerCustomerTitle = stringResource(R.string.register_customer_title)
      val registerOrganizationTitle = stringResource(R.string.register_organization_title)
      val registerAction = stringResource(R.string.login_register_action)
      val switchBusinessAccountLabel = stringResource(R.string.business_switch_account)
      val registerSubmittedBodyCustomer = stringResource(R.string.register_submitted_body_customer)
      val registerSubmittedBodyOrg = stringResource(R.string.register_submitted_body_org)
      val customerPinSetupCreateTitle = stringResource(R.string.customer_pin_setup_create_title)
      val customerPinSetupCreatePrompt = stringResource(R.string.customer_pin_setup_create_prompt)
      val customerPinSetupConfirmTitle = stringResource(R.string.customer_pin_setup_confirm_title)
      val customerPinSetupConfirmPrompt = stringResource(R.string.customer_pin_setup_confirm_prompt)
      val customerPinSetupMismatch = stringResource(R.string.customer_pin_setup_mismatch)
      val customerPinResetNotice = stringResource(R.string.customer_login_sign_in_required_after_pin_reset)
      val customerPinBiometricTitle = stringResource(R.string.customer_pin_setup_biometric_title)
      val customerPinBiometricBody = stringResource(R.string.customer_pin_setup_biometric_body)

      // These delegate straight to the activity-level state so other activity code sees the same values.
      var isBusyState by isBusy
      var errorState by error
      var isLoggedInState by isLoggedIn
      // Holds the time of the last foreground session check; it stays 0 until the restore effect
      // records one.
      val lastForegroundSessionRestoreAt = remember { mutableStateOf(0L) }

      // Every later change assigns back the settings returned by securityStore calls
      // (clearServicePin, setBiometricUnlockEnabled), so this state mirrors the store.
      val securitySettingsState = remember { mutableStateOf(securityStore.readSettings()) }
      var securitySettings by securitySettingsState
      // With a service PIN set, the app starts locked, so a signed-in launch shows the lock screen
      // first. Without a PIN it starts unlocked.
      val appUnlockedState = remember {
        mutableStateOf(!securitySettings.hasServicePin)
      }
      var appUnlocked by appUnlockedState
      // elapsedRealtime is monotonic and keeps counting through sleep, so idle time is not skewed
      // by wall-clock changes.
      val lastUserInteractionAtState = remember {
        mutableStateOf(SystemClock.elapsedRealtime())
      }
      var lastUserInteractionAt by lastUserInteractionAtState
      val unlockBusyState = remember { mutableStateOf(false) }
      var unlockBusy by unlockBusyState
      val unlockErrorState = remember { mutableStateOf<String?>(null) }
      var unlockError by unlockErrorState
      // Keyed on isLoggedInState, so signing in or out re-reads the summary for the current user.
      val userSummary = remember(isLoggedInState) { repo.currentUserSummary() }
      // The cached data URI takes precedence over the cached URL when the shell picks a profile
      // image.
      val cachedProfileImageDataUriState = remember {
        mutableStateOf<String?>(uiPreferencesStore.readProfileImageDataUri())
      }
      var cachedProfileImageDataUri by cachedProfileImageDataUriState
      val cachedProfileImageUrlState = remember {
        mutableStateOf<String?>(uiPreferencesStore.readProfileImageUrl())
      }
      var cachedProfileImageUrl by cachedProfileImageUrlState
      val rememberedCustomerState = remember { mutableStateOf(store.read()) }
      var rememberedCustomer by rememberedCustomerState
      // Initial route choice. With no remembered customer it is FIRST_TIME. With a remembered
      // customer, a PIN and a restorable session it is REMEMBERED_UNLOCK. With a PIN but no
      // restorable session, or with no PIN, it is REMEMBERED_REAUTH.
      val customerLoginRouteState = remember {
        mutableStateOf(
          when {
            rememberedCustomer == null -> CustomerLoginRoute.FIRST_TIME
            securityStore.readSettings().hasServicePin ->
              if (repo.canRestoreSession()) CustomerLoginRoute.REMEMBERED_UNLOCK
              else CustomerLoginRoute.REMEMBERED_REAUTH
            else -> CustomerLoginRoute.REMEMBERED_REAUTH
          }
        )
      }
      var customerLoginRoute by customerLoginRouteState
      val customerResumeStateHolder = remember {
        mutableStateOf(customerResumeStateStore.read())
      }
      var customerResumeState by customerResumeStateHolder
      // Holds the first PIN entry during setup. Null means the create step; non-null means the
      // confirm step (see the title and prompt choice in the setup dialog).
      val pendingCustomerPinState = remember { mutableStateOf<String?>(null) }
      var pendingCustomerPin by pendingCustomerPinState
      val pinSetupErrorState = remember { mutableStateOf<String?>(null) }
      var pinSetupError by pinSetupErrorState
      val pinSetupBusyState = remember { mutableStateOf(false) }
      var pinSetupBusy by pinSetupBusyState
      val showBiometricOptInState = remember { mutableStateOf(false) }
      var showBiometricOptIn by showBiometricOptInState
      // Non-null shows the step-up dialog and also hides the lock screen, because approving in
      // that dialog can unlock the app itself.
      val pendingSensitiveActionState = remember { mutableStateOf<PendingSensitiveAction?>(null) }
      var pendingSensitiveAction by pendingSensitiveActionState
      val stepUpBusyState = remember { mutableStateOf(false) }
      var stepUpBusy by stepUpBusyState
      val stepUpErrorState = remember { mutableStateOf<String?>(null) }
      var stepUpError by stepUpErrorState
      val activeMiniAppState = remember { mutableStateOf<MiniAppManifest?>(null) }
      var activeMiniApp by activeMiniAppState
      // Starts from the local MiniAppConfig list and is replaced by loadMiniAppRegistry once
      // signed in.
      val availableMiniAppsState = remember { mutableStateOf(MiniAppConfig.list()) }
      var availableMiniApps by availableMiniAppsState
      // Only read in the signed-out branch; it switches between login and the registration steps.
      val authRouteState = remember { mutableStateOf(AuthRoute.LOGIN) }
      var authRoute by authRouteState
      val registrationDoneState = remember { mutableStateOf<RegistrationDone?>(null) }
      var registrationDone by registrationDoneState

      // Business login ends the single sign-on session, then starts the browser sign-in.
      fun beginBusinessInteractiveLogin() {
        // Runs in lifecycleScope, so the browser sign-in outlives recompositions. It is given
        // holders rather than values, so busy and error updates land in the shared state.
        lifecycleScope.launch {
          com.garleza.superapp.beginBusinessInteractiveLogin(
            this@appContent, context, isBusy, error, customerResumeStateStore, oidc, errNoBrowser,
            customerResumeStateHolder, languageTagHolder, errStartLoginFailed,
          )
        }
      }
      // Not remembered, so it is rebuilt on each recomposition from the same holders and stores.
      // The remembered-unlock screen and the lock screen share this one instance as their
      // PIN-reset path.
      val pinResetSignOut = PinResetSignOut(
        securityStore, this@appContent, customerPinResetNotice, securitySettingsState, lastUserInteractionAtState, appUnlockedState,
        unlockErrorState, isLoggedIn, rememberedCustomerState, customerLoginRouteState, context, organizationScopeStore,
        customerResumeStateStore, authRouteState, registrationDoneState, activeMiniAppState, pendingSensitiveActionState, stepUpBusyState,
        stepUpErrorState, pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState, customerResumeStateHolder,
        store, error,
      )
      // The password sign-in of both login screens. A success warms the profile cache and counts as
      // an unlock (the password is proof enough: no PIN is asked straight after it); a failure is
      // shown and reported.
      val embeddedCustomerLogin = EmbeddedCustomerLoginHandler(
        this@appContent, customerResumeStateStore, error, unlockErrorState, isBusy, customerResumeStateHolder, errStartLoginFailed,
        context, coreBaseUrl, uiPreferencesStore, isLoggedIn, cachedProfileImageDataUriState, cachedProfileImageUrlState, store,
        rememberedCustomerState, securitySettingsState, customerLoginRouteState, securityStore, lastUserInteractionAtState,
        appUnlockedState, pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState,
      )
      // Clears both error fields and raises busy before the handler runs, so the screen shows
      // progress without a stale message. This lambda never clears busy itself; the handler is
      // given isBusy.
      val passwordSignIn: (String, String) -> Unit = { identifier, password ->
        errorState = null
        unlockError = null
        isBusyState = true
        embeddedCustomerLogin(identifier, password)
      }

      // Also keyed on appUnlocked and isBusyState, so the cached image is re-read after an unlock
      // or when a busy sign-in ends. Values the login handlers wrote to preferences show up that
      // way.
      LaunchedEffect(isLoggedInState, appUnlocked, isBusyState) {
        if (!isLoggedInState) return@LaunchedEffect
        cachedProfileImageDataUri = uiPreferencesStore.readProfileImageDataUri()
        cachedProfileImageUrl = uiPreferencesStore.readProfileImageUrl()
      }

      // Runs on every sign-out and on a signed-out start. It recomputes the route from the current
      // securitySettings state, e.g. PIN set but session not restorable gives REMEMBERED_REAUTH.
      LaunchedEffect(isLoggedInState) {
        if (isLoggedInState) return@LaunchedEffect
        rememberedCustomer = store.read()
        customerLoginRoute = when {
          rememberedCustomer == null -> CustomerLoginRoute.FIRST_TIME
          securitySettings.hasServicePin && repo.canRestoreSession() -> CustomerLoginRoute.REMEMBERED_UNLOCK
          else -> CustomerLoginRoute.REMEMBERED_REAUTH
        }
      }

      // Locks the app again when it goes to the background with a service PIN set, unless the
      // mini-app bridge asked to skip that one lock (its QR scan leaves the app).
      DisposableEffect(isLoggedInState, securitySettings.hasServicePin) {
        // The helper returns the DisposableEffectResult. Because of the keys it is re-registered
        // whenever sign-in or PIN presence changes.
        LifecycleLockEffect(this@appContent, isLoggedIn, securitySettingsState, appUnlockedState, unlockErrorState)(this)
      }

      // Registered once for the composition's life. It stamps lastUserInteractionAtState, which is
      // a key of the idle effect below and restarts it.
      DisposableEffect(Unit) { InteractionCallbackEffect(this@appContent, lastUserInteractionAtState)(this) }

      // Idle auto-lock: restarts whenever the user interacts again.
      LaunchedEffect(isLoggedInState, appUnlocked, securitySettings.hasServicePin, lastUserInteractionAt) {
        // Idles only when signed in, unlocked and a PIN exists; otherwise the effect ends at once.
        if (!isLoggedInState || !appUnlocked || !securitySettings.hasServicePin) return@LaunchedEffect
        // Example: a timeout of 60000 ms after 45000 ms idle leaves 15000 ms, so it waits 15 s and
        // locks. If idle already exceeds the timeout, remaining is not positive and it locks at
        // once.
        val idleFor = SystemClock.elapsedRealtime() - lastUserInteractionAt
        val remaining = securitySettings.autoLockTimeoutMs - idleFor
        if (remaining > 0) delay(remaining)
        // Reached only if the delay finished; a new interaction changes the key and cancels the
        // coroutine first.
        appUnlocked = false
        unlockError = null
      }

      // Results are ignored. Both requests are made each time the user becomes signed in while the
      // permission is still missing, the location request once the notification one is answered.
      val notificationsAnswered = remember { Channel<Boolean>() }
      val notificationsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The answer first goes to NotificationsPermissionLauncher, then is signalled so the
        // location request can follow.
        NotificationsPermissionLauncher(it)
        notificationsAnswered.trySend(it)
      }
      val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), LocationPermissionResultHandler::invoke,
      )

      LaunchedEffect(isLoggedInState) {
        // Given the launchers and the answer channel; the notification request comes first, then
        // the location request.
        NotificationAndLocationPermissionEffect(context, notificationsPermissionLauncher, locationPermissionLauncher, isLoggedIn, notificationsAnswered)()
      }

      // Keeps the access token fresh while signed in; a session that the sign-in service has ended
      // signs out, keeping the remembered customer.
      LaunchedEffect(isLoggedInState) {
        // Receives the holders so that an ended session can reset the same route, lock and step-up
        // state that this composable reads.
        TokenKeepaliveEffect(
          this@appContent, isLoggedIn, context, organizationScopeStore, customerResumeStateStore, authRouteState, registrationDoneState,
          activeMiniAppState, appUnlockedState, unlockErrorState, pendingSensitiveActionState, stepUpBusyState, stepUpErrorState,
          pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState, customerResumeStateHolder,
          rememberedCustomerState, securitySettingsState, customerLoginRouteState, store, error,
        )()
      }

      // Clears the signed-in UI state once the session ends.
      LaunchedEffect(isLoggedInState) {
        // Only on sign-out. Each reset makes the next sign-in start without a leftover mini app,
        // approval, PIN setup step or opt-in dialog.
        if (isLoggedInState) return@LaunchedEffect
        activeMiniApp = null
        pendingSensitiveAction = null
        stepUpBusy = false
        stepUpError = null
        pinSetupBusy = false
        pinSetupError = null
        pendingCustomerPin = null
        showBiometricOptIn = false
        // Same rule as at startup: locked only when a service PIN exists.
        appUnlocked = !securitySettings.hasServicePin
        unlockError = null
        // Re-reads whatever the store now holds, since the sign-out paths may have cleared it.
        customerResumeState = customerResumeStateStore.read()
      }

      // Foreground restore fallback: re-checks the session when the app comes back, at most every
      // 15 s; a session that needs a new sign-in signs out.
      DisposableEffect(isLoggedInState, coreBaseUrl) {
        DisposableSessionRestoreEffect(
          this@appContent, isLoggedIn, lastForegroundSessionRestoreAt, error, context, organizationScopeStore, customerResumeStateStore,
          authRouteState, registrationDoneState, activeMiniAppState, appUnlockedState, unlockErrorState, pendingSensitiveActionState,
          stepUpBusyState, stepUpErrorState, pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState,
          customerResumeStateHolder, rememberedCustomerState, securitySettingsState, customerLoginRouteState, store,
        )(this)
      }

      // Signed-out branch. The Box lets the language button overlay whichever auth screen is
      // shown.
      if (!isLoggedInState) {
        Box {
        when (authRoute) {
          AuthRoute.LOGIN -> {
        when (customerLoginRoute) {
          // The first-time screen offers password sign-in, the business browser sign-in and
          // registration.
          CustomerLoginRoute.FIRST_TIME -> CustomerWelcomeScreen(
            error = errorState,
            isBusy = isBusyState,
            onSignIn = passwordSignIn,
            onBusinessLogin = { beginBusinessInteractiveLogin() },
            onRegister = ShowRegisterPickAction(error, authRouteState),
          )
          CustomerLoginRoute.REMEMBERED_UNLOCK -> {
            // Copied to a local so the null check holds. A null customer writes FIRST_TIME during
            // composition, which recomposes into the welcome screen.
            val account = rememberedCustomer
            if (account == null) {
              customerLoginRoute = CustomerLoginRoute.FIRST_TIME
            } else {
              RememberedCustomerUnlockScreen(
                account,
                coreBaseUrl,
                { fetchFreshAccessToken(this@appContent) },
                securitySettings.biometricUnlockEnabled && Biometrics.canAuthenticateForUnlock(context),
                unlockError ?: errorState,
                unlockBusy,
                // The PIN or biometrics, then the session restore; a restored session counts as a
                // sign-in.
                UnlockPinHandler(
                  securityStore, errUnlockIncorrectPin, this@appContent, unlockErrorState, error, unlockBusyState,
                  errCustomerSessionRestoreFailed, coreBaseUrl, customerResumeStateStore, uiPreferencesStore, isLoggedIn,
                  customerResumeStateHolder, cachedProfileImageDataUriState, cachedProfileImageUrlState, store, rememberedCustomerState,
                  securitySettingsState, customerLoginRouteState, lastUserInteractionAtState, appUnlockedState, pinSetupBusyState,
                  pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState, context, organizationScopeStore, authRouteState,
                  registrationDoneState, activeMiniAppState, pendingSensitiveActionState, stepUpBusyState, stepUpErrorState,
                ),
                RememberedBiometricUnlockAction(
                  this@appContent, unlockErrorState, error, unlockBusyState, errCustomerSessionRestoreFailed, coreBaseUrl,
                  customerResumeStateStore, uiPreferencesStore, isLoggedIn, customerResumeStateHolder, cachedProfileImageDataUriState,
                  cachedProfileImageUrlState, store, rememberedCustomerState, securitySettingsState, customerLoginRouteState, securityStore,
                  lastUserInteractionAtState, appUnlockedState, pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState,
                  showBiometricOptInState, context, organizationScopeStore, authRouteState, registrationDoneState, activeMiniAppState,
                  pendingSensitiveActionState, stepUpBusyState, stepUpErrorState, errBiometricUnlockFailed,
                ),
                {
                  // Forgets the remembered customer and the PIN entirely and clears every busy
                  // flag, so the welcome screen appears with no spinner or message.
                  store.clear()
                  securitySettings = securityStore.clearServicePin()
                  rememberedCustomer = null
                  unlockBusy = false
                  unlockError = null
                  isBusyState = false
                  customerLoginRoute = CustomerLoginRoute.FIRST_TIME
                },
                // Only the PIN and the session go. The remembered customer stays, so the user
                // re-signs in with a password and sees the reset notice.
                pinResetSignOut,
              )
            }
          }
          CustomerLoginRoute.REMEMBERED_REAUTH -> {
            val account = rememberedCustomer
            if (account == null) {
              customerLoginRoute = CustomerLoginRoute.FIRST_TIME
            } else {
              RememberedCustomerReauthScreen(
                account,
                account.authIdentifier ?: account.identifier,
                errorState,
                isBusyState,
                passwordSignIn,
                {
                  // Leaves re-sign-in for the first-time screen, clearing errors, busy flags and
                  // the stored resume state. The remembered customer in its store is not cleared
                  // here, so the route is recomputed from it on the next sign-out.
                  errorState = null
                  unlockError = null
                  unlockBusy = false
                  isBusyState = false
                  customerResumeStateStore.clear()
                  customerResumeState = customerResumeStateStore.read()
                  customerLoginRoute = CustomerLoginRoute.FIRST_TIME
                },
              )
            }
          }
          else -> {}
        }
          }
          AuthRoute.REGISTER_PICK -> {
        // Back from the chooser returns to login.
        BackHandler { authRoute = AuthRoute.LOGIN }
        RegistrationChooserScreen(
          title = registerChooseTitle,
          onBack = { authRoute = AuthRoute.LOGIN },
          onCustomer = {
            authRoute = AuthRoute.REGISTER_CUSTOMER
          },
          onOrganization = {
            authRoute = AuthRoute.REGISTER_ORG
          },
        )
          }
          AuthRoute.REGISTER_CUSTOMER -> {
        // Back from customer registration goes straight to login, not to the chooser; the
        // organization wizard returns to the chooser instead.
        BackHandler { authRoute = AuthRoute.LOGIN }
        CustomerRegistrationScreen(
          apiBaseUrl = coreBaseUrl,
          title = registerCustomerTitle,
          onBack = { authRoute = AuthRoute.LOGIN },
          onFinished = { reference ->
            registrationDone = RegistrationDone(
              title = registerCustomerTitle,
              body = registerSubmittedBodyCustomer,
              reference = reference,
            )
            authRoute = AuthRoute.REGISTER_DONE
          },
            )
          }
          AuthRoute.REGISTER_ORG -> {
        val registerOrgBackRoute = AuthRoute.REGISTER_PICK
        BackHandler { authRoute = registerOrgBackRoute }
        OrganizationRegistrationWizardScreen(
          apiBaseUrl = coreBaseUrl,
          title = registerOrganizationTitle,
          onBack = { authRoute = registerOrgBackRoute },
          onFinished = { reference ->
            registrationDone = RegistrationDone(
              title = registerOrganizationTitle,
              body = registerSubmittedBodyOrg,
              reference = reference,
            )
            authRoute = AuthRoute.REGISTER_DONE
          },
        )
          }
          AuthRoute.REGISTER_DONE -> {
        // May be null, for example after the reset below. The screen then falls back to the
        // chooser title and an empty body.
        val done = registrationDone
        // Back and the button both clear registrationDone, so a later registration never shows an
        // old reference.
        BackHandler {
          authRoute = AuthRoute.LOGIN
          registrationDone = null
        }
        RegistrationSubmittedScreen(
          title = done?.title ?: registerChooseTitle,
          body = done?.body ?: "",
          reference = done?.reference,
          onBackToLogin = {
            authRoute = AuthRoute.LOGIN
            registrationDone = null
          },
        )
          }
          else -> {}
        }
        // The language button appears only on non-compact widths.
        if (!windowSpec.isCompactWidth) {
          TextButton(
            onClick = { showLanguageDialog = true },
            modifier = Modifier
              .align(Alignment.TopEnd)
              .padding(8.dp),
          ) {
            // Any tag other than "ss" shows the English label.
            Text(if (languageTag == "ss") languageSiswati else languageEnglish)
          }
        }
        }
      // Belongs to the signed-out branch but sits outside the Box, so it only exists while signed
      // out.
      if (showLanguageDialog) {
        AlertDialog(
          onDismissRequest = { showLanguageDialog = false },
          confirmButton = {
            TextButton(onClick = { showLanguageDialog = false }) {
              Text(closeLabel)
            }
          },
          title = { Text(languageChooseTitle) },
          text = {
            androidx.compose.foundation.layout.Column {
              TextButton(
                onClick = {
                  localeStore.writeLanguageTag("en")
                  localeStore.applyLocaleIfNeeded("en")
                  languageTag = "en"
                  showLanguageDialog = false
                },
              ) {
                RadioButton(selected = languageTag == "en", onClick = null)
                Text(languageEnglish)
              }
              TextButton(
                onClick = {
                  localeStore.writeLanguageTag("ss")
                  localeStore.applyLocaleIfNeeded("ss")
                  languageTag = "ss"
                  showLanguageDialog = false
                },
              ) {
                RadioButton(selected = languageTag == "ss", onClick = null)
                Text(languageSiswati)
              }
            }
          },
        )
      }
      } else {
        // Computed per recomposition, so enabling or disabling biometrics in settings is reflected
        // at once on the lock screen.
        val biometricUnlockAvailable = securitySettings.biometricUnlockEnabled &&
          Biometrics.canAuthenticateForUnlock(context)
        // Re-read per sign-in. The selection defaults to the first role, or CUSTOMER when the list
        // is empty, and a new list resets it.
        val workspaceOptions = remember(isLoggedInState) { repo.currentWorkspaceRoles() }
        val selectedWorkspaceState = remember(workspaceOptions) {
          mutableStateOf(workspaceOptions.firstOrNull() ?: WorkspaceRole.CUSTOMER)
        }
        val selectedWorkspace by selectedWorkspaceState
        // Rebuilt per sign-in so token and scope lookups belong to the current session. A
        // session-expired error from any call first tries a silent restore; a session that needs a
        // new sign-in drops to password re-sign-in and closes any mini app or pending approval.
        val coreApi = remember(isLoggedInState) {
          // The token, forced refresh, recovery, organization id, unit id and audit header parts
          // are passed as callbacks, so each request reads current values rather than ones
          // captured at construction.
          CoreApiClient(
            coreBaseUrl,
            FreshAccessTokenProvider(this@appContent),
            ForceRefreshAccessToken(this@appContent)::invoke,
            SessionExpiredRecovery(
              this@appContent, coreBaseUrl, uiPreferencesStore, context, organizationScopeStore, customerResumeStateStore, isLoggedIn,
              authRouteState, registrationDoneState, activeMiniAppState, appUnlockedState, unlockErrorState, pendingSensitiveActionState,
              stepUpBusyState, stepUpErrorState, pinSetupBusyState, pinSetupErrorState, pendingCustomerPinState, showBiometricOptInState,
              customerResumeStateHolder, rememberedCustomerState, securitySettingsState, customerLoginRouteState, store, error,
              cachedProfileImageDataUriState, cachedProfileImageUrlState,
            )::invoke,
            OrganizationIdReader(organizationScopeStore)::invoke,
            SelectedUnitIdReader(organizationScopeStore)::invoke,
            AuditHeadersProvider(this@appContent)::invoke,
          )
        }
        // Rebuilt per sign-in. Its lambda fetches a fresh mini-app token on every call.
        val miniAppsApi = remember(isLoggedInState) {
          MiniAppsApiClient("https://apps.test.platform.example") { freshMiniAppAccessToken() }
        }
        // Keyed on coreApi, so each sign-in also gets a new repository and no cached dashboard
        // data carries over.
        val dashboardRepo = remember(coreApi) {
          CustomerDashboardRepository(coreApi, organizationScopeStore = organizationScopeStore)
        }
        // Remembered without a key, so there is one tracker while the signed-in branch stays
        // composed. Leaving the branch forgets it, and the next sign-in builds a new one.
        val analyticsTracker = remember {
          DefaultAnalyticsTracker.createNativeAuditUploader(
            this@appContent,
            coreBaseUrl,
            AnalyticsAccessTokenProvider(this@appContent),
            loginSecurityPortal(),
            AnalyticsAuditHeaders(this@appContent),
            "Emali2Telemetry",
          )
        }
        // Pending events are flushed when the tracker is created. The session starts on ON_START; it
        // ends, with a bounded flush, on every ON_STOP and when the signed-in branch is left.
        LaunchedEffect(analyticsTracker) {
          analyticsTracker.flush()
        }
        DisposableEffect(analyticsTracker) { MainActivityLifecycleEffect(this@appContent, analyticsTracker)(this) }
        // The account switch of Profile and of the lock screen: clears cached dashboard data, then
        // signs out (the remembered customer, the PIN, the push token and the SSO session go) and
        // starts the browser sign-in, so none of it carries over to the other account.
        fun switchBusinessAccountAndLogin() {
          // Cleared before the logout action starts, so the shell cannot show the old account's
          // figures during sign-out.
          dashboardRepo.clear()
          CustomerLogoutAction(
            this@appContent, customerResumeStateStore, oidc, errNoBrowser, error, isBusy, customerResumeStateHolder,
            languageTagHolder, errStartLoginFailed, analyticsTracker, context, securityStore, dashboardRepo, securitySettingsState,
            lastUserInteractionAtState, appUnlockedState, unlockErrorState, isLoggedIn, rememberedCustomerState,
            customerLoginRouteState, organizationScopeStore, authRouteState, registrationDoneState, activeMiniAppState,
            pendingSensitiveActionState, stepUpBusyState, stepUpErrorState, pinSetupBusyState, pinSetupErrorState,
            pendingCustomerPinState, showBiometricOptInState, store,
          )()
        }
        // Reloads the registry whenever the client or the sign-in state changes, writing into
        // availableMiniApps.
        LaunchedEffect(miniAppsApi, isLoggedInState) {
          loadMiniAppRegistry(isLoggedIn, miniAppsApi, availableMiniAppsState)
        }

        Box(modifier = Modifier.fillMaxSize()) {
          // An open mini app replaces the shell entirely; closing it through ClearActiveMiniApp
          // nulls the state and brings the shell back.
          if (activeMiniApp != null) {
            MiniAppContainerScreen(activeMiniApp!!, miniAppsApi, dashboardRepo, ClearActiveMiniApp(activeMiniAppState))
          } else {
            val keycloakRoles = remember(isLoggedInState) { repo.currentKeycloakRoles() }
            // Arguments are positional and must follow AppShell's parameter order. Each launch
            // flag is followed by the callback that clears it, so a deep link opens only once.
            AppShell(
              dashboardRepo,
              openNotificationsOnLaunch.value,
              ClearOpenNotificationsOnLaunch(this@appContent),
              openConsentRequestsOnLaunch.value,
              { openConsentRequestsOnLaunch.value = false },
              openApprovalRequestIdOnLaunch.value,
              { openApprovalRequestIdOnLaunch.value = null },
              customerResumeState,
              { state ->
                customerResumeStateStore.write(state)
                // The store is written before the state, so a recomposition never shows a state
                // the store lacks.
                customerResumeState = state
              },
              {
                customerResumeStateStore.clear()
                // After clearing, reads back whatever the store holds.
                customerResumeState = customerResumeStateStore.read()
              },
              availableMiniApps,
              { appId -> activeMiniApp = availableMiniApps.firstOrNull { it.miniAppId == appId } },
              {
                // Sign-out unregisters the push token, clears the stored notifications and waits for
                // the SSO end; it keeps the remembered customer, so the user returns to password
                // re-sign-in when one exists.
                dashboardRepo.clear()
                LogoutAction(
                  this@appContent, analyticsTracker, context, securityStore, dashboardRepo, securitySettingsState,
                  lastUserInteractionAtState, appUnlockedState, unlockErrorState, isLoggedIn, rememberedCustomerState,
                  customerLoginRouteState, organizationScopeStore, customerResumeStateStore, authRouteState, registrationDoneState,
                  activeMiniAppState, pendingSensitiveActionState, stepUpBusyState, stepUpErrorState, pinSetupBusyState, pinSetupErrorState,
                  pendingCustomerPinState, showBiometricOptInState, customerResumeStateHolder, store, error,
                )()
              },
              null,
              StepUpApprovalRequest(pendingSensitiveActionState, stepUpErrorState),
              StepUpApprovalRequestPlain(pendingSensitiveActionState, stepUpErrorState),
              userSummary?.displayName,
              userSummary?.identifier,
              userSummary?.initials,
              cachedProfileImageDataUri ?: cachedProfileImageUrl ?: userSummary?.profileImageUrl,
              coreBaseUrl,
              { coreApiAccessToken() },
              enableRealSendMoney,
              enableRealPayBill,
              workspaceOptions,
              selectedWorkspace,
              false,
              SelectWorkspace(selectedWorkspaceState),
              analyticsTracker,
              securitySettings,
              RecordUserInteraction(lastUserInteractionAtState),
              ServicePinSaver(
                this, securityStore, securitySettingsState, lastUserInteractionAtState, appUnlockedState, unlockErrorState, isLoggedIn,
                this@appContent, rememberedCustomerState, customerLoginRouteState,
              ),
              {
                // Removing the PIN signs out to password re-sign-in. Unlock is forced true, the
                // remembered customer is re-read and the route is set to REMEMBERED_REAUTH;
                // setting isLoggedInState false then runs the sign-out effects. With the PIN gone,
                // the recomputed route is again REMEMBERED_REAUTH when a customer is stored.
                securitySettings = securityStore.clearServicePin()
                appUnlocked = true
                unlockError = null
                rememberedCustomer = store.read()
                customerLoginRoute = CustomerLoginRoute.REMEMBERED_REAUTH
                isLoggedInState = false
              },
              BiometricToggleHandler(
                context, biometricsUnavailable, securityStore, securitySettingsState, lastUserInteractionAtState,
                appUnlockedState, unlockErrorState, isLoggedIn, this@appContent, rememberedCustomerState, customerLoginRouteState,
              ),
              themeMode,
              ThemeModeWriter(uiPreferencesStore, themeModeState),
              StepUpApprovalRequest(pendingSensitiveActionState, stepUpErrorState),
              { repo.freshAccessToken() },
              { switchBusinessAccountAndLogin() },
              keycloakRoles,
              BeginPasskeyRegistrationLoginAction(
                this@appContent, customerResumeStateStore, oidc, errNoBrowser, error, isBusy,
                customerResumeStateHolder, languageTagHolder, errStartLoginFailed,
              ),
            )
          }
          // Drawn over the shell in the same Box. It is suppressed while a step-up request is
          // pending, since that dialog handles the unlock.
          if (securitySettings.hasServicePin && !appUnlocked && pendingSensitiveAction == null) {
            AppLockScreen(
              appName,
              userSummary?.displayName,
              userSummary?.identifier,
              cachedProfileImageDataUri,
              cachedProfileImageUrl ?: userSummary?.profileImageUrl,
              coreBaseUrl,
              FreshAccessTokenFetcher(this@appContent)::invoke,
              biometricUnlockAvailable,
              unlockError,
              unlockBusy,
              PinUnlockAction(securityStore, errUnlockIncorrectPin, unlockErrorState, unlockBusyState, lastUserInteractionAtState, appUnlockedState),
              BiometricUnlockAction(this@appContent, unlockErrorState, unlockBusyState, lastUserInteractionAtState, appUnlockedState, errBiometricUnlockFailed),
              { switchBusinessAccountAndLogin() },
              // Keeps the remembered customer but signs out and forces password re-sign-in with the
              // reset notice.
              pinResetSignOut,
            )
          }
          // Signed in without a service PIN forces PIN setup. Back, outside taps and dismiss all
          // do nothing, so the dialog stays until a PIN exists.
          if (isLoggedInState && !securitySettings.hasServicePin) {
            Dialog(
              onDismissRequest = NoOpAction,
              properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
              ),
            ) {
              CustomerPinSetupScreen(
                appName = appName,
                displayName = userSummary?.displayName,
                title = if (pendingCustomerPin == null) customerPinSetupCreateTitle else customerPinSetupConfirmTitle,
                prompt = if (pendingCustomerPin == null) customerPinSetupCreatePrompt else customerPinSetupConfirmPrompt,
                isBusy = pinSetupBusy,
                error = pinSetupError,
                onComplete = PinSetupConfirmAction(
                  customerPinSetupMismatch, this@Box, context, pinSetupErrorState, pendingCustomerPinState, pinSetupBusyState, securityStore,
                  securitySettingsState, lastUserInteractionAtState, appUnlockedState, unlockErrorState, isLoggedIn, this@appContent,
                  rememberedCustomerState, customerLoginRouteState, showBiometricOptInState,
                ),
              )
            }
          }
        }
      }
      // Shown only while signed in, so a sign-out that resets the flag cannot leave the dialog
      // behind.
      if (showBiometricOptIn && isLoggedInState) {
        AlertDialog(
          onDismissRequest = { showBiometricOptIn = false },
          confirmButton = {
            TextButton(
              onClick = {
                showBiometricOptIn = false
                if (!Biometrics.canAuthenticateForUnlock(context)) {
                  errorState = biometricsUnavailable
                } else {
                  // The updated settings returned by the store are assigned back. Stamping the
                  // interaction time restarts the idle timer.
                  securitySettings = securityStore.setBiometricUnlockEnabled(true)
                  lastUserInteractionAt = SystemClock.elapsedRealtime()
                  unlockError = null
                }
              },
            ) {
              Text(actionEnable)
            }
          },
          dismissButton = {
            TextButton(onClick = { showBiometricOptIn = false }) {
              Text(actionNotNow)
            }
          },
          title = { Text(customerPinBiometricTitle) },
          text = { Text(customerPinBiometricBody) },
        )
      }
      // Sits at the top level of the themed content, so it appears above the shell and the lock
      // screen while a request is pending.
      pendingSensitiveAction?.let { request ->
        val biometricAvailableForStepUp =
          request.allowBiometric && securitySettings.biometricUnlockEnabled &&
            Biometrics.canAuthenticateForUnlock(context)
        // Approving while the app is locked also unlocks it.
        val unlockAppAfterApproval = securitySettings.hasServicePin && !appUnlocked
        Dialog(
          onDismissRequest = {
            if (!stepUpBusy) {
              pendingSensitiveAction = null
              stepUpError = null
            }
          },
          properties = DialogProperties(
            dismissOnBackPress = !stepUpBusy,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
          ),
        ) {
          // Given the holders so it can clear the request, report errors and, when
          // unlockAppAfterApproval is true, unlock the app.
          StepUpPinPadContent(
            userSummary, appName, request, biometricAvailableForStepUp, stepUpBusyState, stepUpErrorState, securityStore,
            unlockAppAfterApproval, errUnlockIncorrectPin, lastUserInteractionAtState, appUnlockedState, unlockErrorState,
            pendingSensitiveActionState, this@appContent, errBiometricUnlockFailed,
          ).Content()
        }
      }
      }
    }
}
