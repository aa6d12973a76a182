/*
 * Tests how the WebView and the bridge drive the UI. USER_INFO roles show or hide the Settings and
 * Menu buttons. The end of a customer session expires the cookie domains' cookies and loads the
 * app URL. A malformed message throws from the bridge. Back and reload act on the WebView, the
 * mash-page check hides Back, and only a failed main-frame load shows the error page.
 */
package org.teldenix.browser

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.serialization.SerializationException
import org.brisarex.ERROR_IMAGE_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sybelix.BrowserAppSettings
import org.sybelix.MashBrowserManager

@RunWith(RobolectricTestRunner::class)
class WebContentTest : AppRules() {
    private val appUrl = BrowserAppSettings.apps.teldenix.appUrl

    @Test
    fun userInfoShowsSettingsForRoleAboveTwoAndHidesKebabForCustomers() {
        // Before any USER_INFO the Settings button is hidden. Role 2 keeps it hidden, role 3 shows
        // it, and a customerId hides the Menu button.
        compose.onNodeWithContentDescription("Settings").assertDoesNotExist()
        userInfo(2)
        compose.onNodeWithContentDescription("Settings").assertDoesNotExist()
        userInfo(3)
        compose.onNodeWithContentDescription("Settings").assertIsDisplayed()
        compose.onNodeWithContentDescription("Menu").assertIsDisplayed()
        userInfo(1, customerId = "c1")
        compose.onNodeWithContentDescription("Menu").assertDoesNotExist()
    }

    @Test
    fun sessionEndClearsTheCookieDomainsAndLoadsTheStartUrl() {
        val cookies = CookieManager.getInstance()
        // SID is set on every cookie domain and on one unrelated site, which must keep its cookie
        // afterwards.
        MashBrowserManager.getCookieDomains().forEach { cookies.setCookie(it, "SID=1") }
        cookies.setCookie("https://other.example", "SID=2")
        webView.loadUrl("https://www.learning-site.example/work")
        // While a customerId is present the session is kept, and the current page is not replaced.
        userInfo(1, customerId = "c1")
        assertEquals("https://www.learning-site.example/work", shadowWebView.lastLoadedUrl)
        // A USER_INFO without customerId, after one that had it, ends the session: the app URL
        // loads and the cookie domains lose their values.
        userInfo(1)
        assertEquals(appUrl, shadowWebView.lastLoadedUrl)
        // Robolectric's cookie store keeps a cookie of Max-Age 0 with its empty value; a device drops it.
        MashBrowserManager.getCookieDomains().forEach { assertEquals("SID=", cookies.getCookie(it)) }
        assertEquals("SID=2", cookies.getCookie("https://other.example"))
    }

    @Test(expected = SerializationException::class)
    fun malformedMessageThrowsFromTheBridge() {
        // The JSON is cut off, and the bridge's SerializationException reaches the caller
        // unchanged.
        postMessage("""{"type":"USER_INFO",""")
    }

    @Test
    fun backAndReloadActOnTheWebViewAndTheMashPageHidesBack() {
        // canGoBack is true, so the Back click calls goBack once, and the "Image from Assets"
        // button reloads once.
        shadowWebView.setCanGoBack(true)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Image from Assets").performClick()
        assertEquals(1, shadowWebView.goBackInvocations)
        assertEquals(1, shadowWebView.reloadInvocations)
        compose.runOnUiThread {
            // Runs the page-load callbacks, so onPageFinished evaluates the detection script. The
            // script's result is then delivered by hand.
            shadowWebView.performSuccessfulPageLoadClientCallbacks()
            webView.loadUrl(appUrl)
        }
        assertEquals(MashBrowserManager.getDetectMashJavascript(), shadowWebView.lastEvaluatedJavascript)
        // A result of "true" marks the mash page and hides Back. "false" brings Back back.
        compose.runOnUiThread { shadowWebView.lastEvaluatedJavascriptCallback.onReceiveValue("true") }
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        compose.runOnUiThread { shadowWebView.lastEvaluatedJavascriptCallback.onReceiveValue("false") }
        compose.onNodeWithContentDescription("Back").assertIsDisplayed()
    }

    @Test
    fun failedMainFrameLoadShowsTheErrorPage() {
        // A host-lookup error, the kind a DNS failure produces.
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A subframe error comes first and must load nothing. A main-frame error follows and loads
        // the error page.
        for (mainFrame in listOf(false, true)) {
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(appUrl)
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            compose.runOnUiThread { shadowWebView.webViewClient.onReceivedError(webView, request, error) }
            // A failed image or frame leaves the page as it is.
            if (!mainFrame) assertNull(shadowWebView.lastLoadDataWithBaseURL)
        }
        val expected = MashBrowserManager.getErrorHtml("net::ERR_NAME_NOT_RESOLVED", ERROR_IMAGE_URL)
        // The loaded data must equal getErrorHtml called with the error description and
        // ERROR_IMAGE_URL, the same call appContent makes.
        assertEquals(expected, shadowWebView.lastLoadDataWithBaseURL.data)
    }
}
