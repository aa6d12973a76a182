/*
 * Base class for the app's Robolectric tests. The rule order matters: the order-0 rule resets
 * process-wide state before the order-1 rule launches PMMainActivity. Every test's activity
 * therefore starts from the same MashState and an empty FileProvider cache. The helpers find the
 * activity's WebView by walking its view tree and send JSON to the registered bridge object, as
 * the page would, then wait for Compose to settle.
 */
package org.teldenix.browser

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.core.view.children
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.brisarex.JAVASCRIPT_BRIDGE_NAME
import org.brisarex.AndroidWebViewInterface
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import org.sybelix.MashBrowserManager
import org.sybelix.MashState
import org.teldenix.browser.stubs.AndroidKeyStoreStandIn

/**
 * Starts PMMainActivity as the app does, with the keystore stand-in installed and the process-wide
 * state of MashBrowserManager as a new process has it.
 */
abstract class AppRules {
    @get:Rule(order = 0)
    val newProcess = object : ExternalResource() {
        override fun before() {
            AndroidKeyStoreStandIn.install()
            (MashBrowserManager.mashState as MutableStateFlow<MashState>).value = MashState(false, "", false, true, null)
            // FileProvider keeps each authority's roots; each test has a new cache directory.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        }
    }

    /**
     * Launches the activity after the order-0 rule has run. Tests reach both the activity and the
     * Compose tree through this rule.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<PMMainActivity>()

    /**
     * The WebView is looked up again on every access, so a test that has replaced the content
     * still gets the current WebView.
     */
    val webView: WebView get() = webViewOf(compose.activity)

    val shadowWebView: ShadowWebView get() = shadowOf(webView)

    /** The bridge object that the app registered on its WebView, as the page's JavaScript calls it. */
    fun postMessage(json: String) {
        (shadowWebView.getJavascriptInterface(JAVASCRIPT_BRIDGE_NAME) as AndroidWebViewInterface).postMessage(json)
        // Waiting here means state changes caused by the message are composed before the caller
        // makes its assertions.
        compose.waitForIdle()
    }

    /**
     * Sends a USER_INFO message. Null arguments go out as JSON null, and minimashGuestLoginUrl is
     * always null.
     */
    fun userInfo(role: Int?, customerId: String? = null, guestLoginUrl: String? = null, portalLoginUrl: String? = null) =
        postMessage(buildJsonObject {
            put("type", "USER_INFO")
            put("userRole", role)
            put("customerId", customerId)
            put("guestLoginUrl", guestLoginUrl)
            put("minimashGuestLoginUrl", null as String?)
            put("portalLoginUrl", portalLoginUrl)
        }.toString())
}

/**
 * A depth-first search from the decor view returns the first WebView in child order. The !! fails
 * the test when the tree has no WebView.
 */
fun webViewOf(activity: Activity): WebView = activity.window.decorView.findWebView()!!

private fun View.findWebView(): WebView? =
    this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }
