/*
 * Puts the web content into the Compose layout as one WebView and connects it to the rest of the
 * app. The factory runs only when the view is first created. It turns on JavaScript and DOM
 * storage, extends the user agent, and registers AndroidWebViewInterface under
 * JAVASCRIPT_BRIDGE_NAME. It also installs clients that check for the mash page after each load,
 * swap a failed main-frame load for an error page, pass file inputs to uploadHelper and grant
 * permission requests. Finally it hands itself to the BrowserControl in state and loads the start
 * URL, so commands from the bridge and the menus reach this WebView.
 */
package org.brisarex

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import org.sybelix.MashBrowserManager

/** The name under which the page's JavaScript finds AndroidWebViewInterface. */
const val JAVASCRIPT_BRIDGE_NAME = "Android"

/** Shown on the error page. */
const val ERROR_IMAGE_URL = "file:///android_asset/images/error.png"

/**
 * The page in a WebView, loading the start URL; the BrowserControl in state acts on it.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun appContent(uploadHelper: MutableState<UploadHelper>, state: MutableState<BrowserControl>, paddingValues: PaddingValues) {
    // With no update block, recomposition leaves the WebView as the factory built it. A new
    // UploadHelper in uploadHelper is still used, because the chrome client reads
    // uploadHelper.value at each file-chooser call.
    AndroidView(
        modifier = Modifier.padding(paddingValues).fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The suffix is appended, not substituted, so the default WebView user agent stays
                // at the front of the string the server receives.
                settings.userAgentString = settings.userAgentString + MashBrowserManager.getUserAgentSuffix()
                addJavascriptInterface(AndroidWebViewInterface(), JAVASCRIPT_BRIDGE_NAME)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        // evaluateJavascript returns the script's value encoded as JSON, so only a
                        // boolean true gives the text "true". A JavaScript string "true" arrives
                        // quoted, so it counts as not the mash page, like any other value.
                        view.evaluateJavascript(MashBrowserManager.getDetectMashJavascript()) { result ->
                            MashBrowserManager.setIsOnMashPage(result == "true")
                        }
                    }

                    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                        // Failures of images, scripts or subframes are ignored, so one missing
                        // resource doesn't replace a page that otherwise loaded.
                        if (request.isForMainFrame) {
                            val html = MashBrowserManager.getErrorHtml(error.description.toString(), ERROR_IMAGE_URL)
                            // The error description, for example net::ERR_NAME_NOT_RESOLVED, is
                            // built into HTML and shown in place of the failed document. No new
                            // network request is made.
                            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                        }
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onShowFileChooser(
                        webView: WebView,
                        filePathCallback: ValueCallback<Array<Uri>>,
                        fileChooserParams: FileChooserParams?
                    ): Boolean {
                        // Returning true means the app has taken filePathCallback and must answer
                        // it later, with null when nothing is chosen.
                        uploadHelper.value.showFileChooser(filePathCallback)
                        return true
                    }

                    // The app asks Android for microphone and camera so that the page may use them.
                    override fun onPermissionRequest(request: PermissionRequest) {
                        request.grant(request.resources)
                    }
                }
                // This is set before loadUrl, so commands that BrowserControl posts during the
                // first load already find this WebView.
                state.value.webView = this
                loadUrl(MashBrowserManager.mashState.value.startUrl)
            }
        }
    )
}
