/*
 * Tests the mini-app catalogue, opening and closing apps through the Compose screens, and the
 * rules the WebView enforces, under Robolectric. The api and repo act for "thandi".
 * loadMiniAppRegistry writes into a catalogue state that starts with the built-in list. The
 * Compose host shows MiniAppContainerScreen while the active state holds a manifest and
 * ServicesScreen otherwise. configureForMiniApp installs a WebViewClient that filters navigation
 * and subresource loads and injects window.emali2 once the page finishes.
 */
package com.garleza.superapp.miniapps

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garleza.shared.miniapps.MiniAppCapability
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.ClearActiveMiniApp
import com.garleza.superapp.Emali2JsBridge
import com.garleza.superapp.MiniAppConfig
import com.garleza.superapp.composeRules
import com.garleza.superapp.customerRepository
import com.garleza.superapp.loadMiniAppRegistry
import com.garleza.superapp.stubToken
import com.garleza.superapp.ui.screens.MiniAppContainerScreen
import com.garleza.superapp.ui.screens.ServicesScreen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Catalogue, open and close, and the rules the mini-app WebView runs under. */
@RunWith(RobolectricTestRunner::class)
class MiniAppsJobsTest {
    /**
     * Kept private and registered only through the chain composeRules builds.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    private val api = MiniAppsApiClient("https://apps.test.platform.example", stubToken("thandi"))
    private val repo = customerRepository("thandi")

    @Test
    fun catalogueStartsBuiltInAndTakesTheFetchedListOnlyWhenSignedInAndServed() = runBlocking<Unit> {
        val catalogue = mutableStateOf(MiniAppConfig.list())
        val signedIn = mutableStateOf(false)
        // Signed out, the built-in three stay unchanged.
        loadMiniAppRegistry(signedIn, api, catalogue)
        assertEquals(listOf("fnb-ewallet", "standard-bank-instant-money", "eswatini-bank-emali"), catalogue.value.map { it.miniAppId })

        signedIn.value = true
        // Signed in but refused, the catalogue still holds the built-in three.
        loadMiniAppRegistry(signedIn, MiniAppsApiClient("https://apps.test.platform.example") { "expired" }, catalogue)
        assertEquals(3, catalogue.value.size)

        loadMiniAppRegistry(signedIn, api, catalogue)
        // A served list replaces the built-in one in the server's order, dropping
        // standard-bank-instant-money and adding market-guide.
        assertEquals(listOf("fnb-ewallet", "eswatini-bank-emali", "market-guide"), catalogue.value.map { it.miniAppId })
        // The fetched version 1.1.0 wins.
        assertEquals("1.1.0", catalogue.value[0].version)
        assertEquals(listOf(MiniAppCapability.PROFILE_READ), catalogue.value[2].capabilities)
        // Capabilities travel by their wire names; one the app does not know fails the manifest.
        assertThrows(SerializationException::class.java) {
            // "PROFILE_READ" is the Kotlin enum name, not the wire name, so decoding fails.
            Json.decodeFromString(MiniAppManifest.serializer(), """{"miniAppId":"a","displayName":"A","version":"1","entryUrl":"https://a.example/","capabilities":["PROFILE_READ"]}""")
        }
    }

    @Test
    fun servicesOpenTheListedMiniAppInItsContainerAndCloseOrBackReturns() {
        // The apps are fetched once, outside composition.
        val apps = runBlocking { api.fetchManifests() }
        val active = mutableStateOf<MiniAppManifest?>(null)
        compose.setContent {
            val open = active.value
            if (open != null) {
                MiniAppContainerScreen(open, api, repo, ClearActiveMiniApp(active))
            } else {
                // ServicesScreen reports an id; an id not found in apps leaves active null.
                ServicesScreen(apps) { id -> active.value = apps.firstOrNull { it.miniAppId == id } }
            }
        }
        compose.onNodeWithText("Market Guide").performClick()
        compose.waitForIdle()
        // No test tag is used, so the WebView is found by walking the view tree.
        val webView = compose.activity.window.decorView.findWebView()!!
        // Opening an app loads its manifest's entryUrl.
        assertEquals("https://miniapps.host.example/market-guide/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("Emali2Native") is Emali2JsBridge)

        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Services").assertExists()
        // Closing clears the active app, and the WebView is destroyed along with it.
        assertTrue(shadowOf(webView).wasDestroyCalled())

        compose.onNodeWithText("FNB eWallet").performClick()
        // The previously closed app's title is gone from the new container.
        compose.onNodeWithText("Market Guide").assertDoesNotExist()
        // System back is dispatched on the UI thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // After back, the services list is showing again.
        compose.onNodeWithText("Version 1.0.0").assertExists()
    }

    @Test
    fun navigationStaysOnTheEntryAndAllowedHostsAndThePageGetsTheApi() {
        val webView = WebView(compose.activity)
        // The mixed-case entry host and allowed host test case-insensitive matching.
        val manifest = MiniAppManifest(
            "shop", "Shop", "1", entryUrl = "https://Shop.Example/app/index.html", allowedHosts = listOf("CDN.example"),
        )
        val bridge = Emali2JsBridge(compose.activity, webView, MainScope(), api, repo)
        webView.configureForMiniApp(manifest, bridge)
        val client = shadowOf(webView).webViewClient
        // shouldOverrideUrlLoading returns true for a blocked navigation.
        fun blocked(url: String) = client.shouldOverrideUrlLoading(webView, request(url))
        // The entry host matches despite the case difference.
        assertFalse(blocked("https://shop.example/app/next.html"))
        assertFalse(blocked("https://cdn.EXAMPLE/lib.js"))
        assertTrue(blocked("https://evil.example/"))
        // A data: URL is blocked even though it has no host.
        assertTrue(blocked("data:text/html,hi"))
        // A disallowed subresource gets a 403 response, while an allowed one returns null so the
        // WebView loads it normally.
        assertEquals(403, client.shouldInterceptRequest(webView, request("https://evil.example/x.js"))!!.statusCode)
        assertEquals(null, client.shouldInterceptRequest(webView, request("https://cdn.example/x.js")))
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("Emali2Native"))

        // The page API is injected only after onPageFinished.
        client.onPageFinished(webView, manifest.entryUrl)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.emali2 = {"))
    }

    /**
     * A minimal request: a main-frame GET with no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Depth-first search returning the first WebView found.
     */
    private fun android.view.View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }
}
