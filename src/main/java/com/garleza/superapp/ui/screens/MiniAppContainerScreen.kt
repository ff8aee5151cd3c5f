package com.garleza.superapp.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.Emali2JsBridge
import com.garleza.superapp.R
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.miniapps.MiniAppsApiClient
import com.garleza.superapp.miniapps.configureForMiniApp

/**
 * Full-screen host of one mini app: its name and a close button on top, its page below in a
 * WebView wired to [Emali2JsBridge]. Close and system back both call [onClose]; the WebView is
 * destroyed when the screen leaves the composition, and a new one is made for another manifest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MiniAppContainerScreen(
    manifest: MiniAppManifest,
    miniAppsApi: MiniAppsApiClient,
    dashboardRepository: CustomerDashboardRepository,
    onClose: () -> Unit,
) {
    val activity = LocalContext.current.findActivity()
    // Tied to this screen: a bridge call still running when the mini app closes is cancelled.
    val bridgeScope = rememberCoroutineScope()
    BackHandler(onBack = onClose)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(manifest.displayName) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.action_close))
                    }
                },
            )
        },
    ) { padding ->
        key(manifest.miniAppId) {
            AndroidView(
                modifier = Modifier.fillMaxSize().padding(padding),
                factory = { context ->
                    WebView(context).apply {
                        configureForMiniApp(
                            manifest,
                            Emali2JsBridge(activity, this, bridgeScope, miniAppsApi, dashboardRepository),
                        )
                    }
                },
                onRelease = { webView -> webView.destroy() },
            )
        }
    }
}

private tailrec fun Context.findActivity(): Activity = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> error("The mini-app container needs an activity context.")
}
