/*
 * Sets up a WebView to host a mini app from its manifest. It locks down settings, exposes the
 * native bridge, limits page loads and subresource requests to an allow-list of hosts, and loads
 * the entry URL. After each page loads it injects a JavaScript wrapper that turns bridge calls
 * into promises keyed by request id.
 */
package com.garleza.superapp.miniapps

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.Emali2JsBridge

fun WebView.configureForMiniApp(
    manifest: MiniAppManifest,
    jsBridge: Emali2JsBridge,
) {
    val entryUri = Uri.parse(manifest.entryUrl)
    val allowHosts = (manifest.allowedHosts + listOfNotNull(entryUri.host))
        .map { it.lowercase() }
        .toSet()

    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.setSupportMultipleWindows(false)
    settings.javaScriptCanOpenWindowsAutomatically = false
    settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
    settings.userAgentString = settings.userAgentString + " Emali2/0.1"

    // Registered before loadUrl, so the first page already sees Emali2Native under the name the
    // injected script uses.
    addJavascriptInterface(jsBridge, "Emali2Native")

    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Returning true cancels the navigation, so host-less URLs and hosts outside the list
            // are blocked.
            val host = request.url.host?.lowercase() ?: return true
            return host !in allowHosts
        }

        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest,
        ): WebResourceResponse? {
            val host = request.url.host?.lowercase() ?: return WebResourceResponse(
                "text/plain",
                "utf-8",
                403,
                "Forbidden",
                emptyMap(),
                null,
            )
            // Requests to any other host, or with no host, get a synthetic 403 with an empty body.
            return if (host in allowHosts) {
                super.shouldInterceptRequest(view, request)
            } else {
                WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", emptyMap(), null)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs after every finished page, and the window.emali2 guard makes a repeat injection
            // a no-op.
            view.injectEmali2JsApi()
        }
    }

    loadUrl(manifest.entryUrl)
}

fun WebView.injectEmali2JsApi() {
    // callNative needs the bridge to return a request id at once. The promise stays pending until
    // __resolve or __reject gets that id, and unknown ids are ignored.
    val script =
        """
        (function() {
          if (window.emali2) return;
          const pending = new Map();

          function callNative(method, payload) {
            const p = payload ? JSON.stringify(payload) : "";
            const reqId = window.Emali2Native[method](p);
            return new Promise((resolve, reject) => {
              pending.set(reqId, { resolve, reject });
            });
          }

          window.emali2 = {
            runtime: {
              getEnvironment: () => JSON.parse(window.Emali2Native.getEnvironment())
            },
            payments: {
              requestPayment: (req) => callNative('requestPayment', req)
            },
            qr: {
              scan: () => callNative('scanQr', {})
            },
            log: (msg) => window.Emali2Native.log(String(msg)),

            __resolve: (reqId, result) => {
              const p = pending.get(reqId);
              if (!p) return;
              pending.delete(reqId);
              p.resolve(result);
            },
            __reject: (reqId, err) => {
              const p = pending.get(reqId);
              if (!p) return;
              pending.delete(reqId);
              p.reject(err);
            }
          };
        })();
        """.trimIndent()

    evaluateJavascript(script, null)
}
