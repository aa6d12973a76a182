/*
 * Keeps the WebView created by appContent and turns commands from the menus and the JavaScript
 * bridge into WebView calls. Every command goes through onWebView, which posts to the main looper
 * and reads webView only when the post runs. A command sent before the WebView exists is therefore
 * dropped without an error.
 */
package org.brisarex

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import org.sybelix.MashBrowserManager

/**
 * Acts on the WebView of the web content. Calls may come from the page's JavaScript bridge, off the
 * main thread, so each WebView call is posted to the main thread.
 */
class BrowserControl {
    /**
     * Assigned by appContent's factory and null until then. It is read on the main thread inside
     * each posted action.
     */
    var webView: WebView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onWebView(action: (WebView) -> Unit) {
        mainHandler.post { webView?.let(action) }
    }

    /**
     * "back" goes back when the WebView can, "reload" reloads, "clearcache" also drops the disk cache.
     */
    fun trigger(action: String) = onWebView { webView ->
        when (action) {
            "back" -> if (webView.canGoBack()) webView.goBack()
            "reload" -> webView.reload()
            "clearcache" -> webView.clearCache(true)
        }
    }

    fun loadUrl(url: String) = onWebView { it.loadUrl(url) }

    /**
     * Expires every cookie of the cookie domains, then loads url.
     */
    fun clearCookiesAndNavigate(url: String) = onWebView { webView ->
        val cookieManager = CookieManager.getInstance()
        for (domain in MashBrowserManager.getCookieDomains()) {
            // getCookie returns a string such as "a=1; b=2". Splitting on ';' and trimming gives
            // the names a and b, and each is written back with an empty value and Max-Age=0 so the
            // store expires it. A domain with no cookies gives null and is skipped.
            cookieManager.getCookie(domain)?.split(";")?.forEach { cookie ->
                val name = cookie.substringBefore("=").trim()
                cookieManager.setCookie(domain, "$name=; Max-Age=0")
            }
        }
        // flush blocks until the expiries are written to persistent storage, and only then does
        // the new page start loading.
        cookieManager.flush()
        webView.loadUrl(url)
    }
}
