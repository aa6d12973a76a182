/*
 * Once this object is registered on a WebView, page JavaScript can call postMessage, which passes
 * each string unchanged to MashBrowserManager.onReceiveBrowserMessage.
 */
package org.brisarex

import android.webkit.JavascriptInterface
import java.io.IOException
import org.sybelix.MashBrowserManager

class AndroidWebViewInterface {
    @Suppress("UNUSED")
    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage(message: String) {
        MashBrowserManager.onReceiveBrowserMessage(message)
    }
}
