package org.teldenix.browser

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.children
import kotlinx.coroutines.flow.MutableStateFlow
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
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<PMMainActivity>()

    val webView: WebView get() = compose.activity.window.decorView.findWebView()!!

    val shadowWebView: ShadowWebView get() = shadowOf(webView)

    /** The bridge object that the app registered on its WebView, as the page's JavaScript calls it. */
    fun postMessage(json: String) {
        (shadowWebView.getJavascriptInterface(JAVASCRIPT_BRIDGE_NAME) as AndroidWebViewInterface).postMessage(json)
        compose.waitForIdle()
    }

    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }
}
