/*
 * Keeps app-wide browser state in a StateFlow of MashState, stores the start URL through Settings,
 * and turns JSON messages from the web page into state changes or callback calls. Call setSettings
 * before setDefaultStartUrl or setStartUrl, or nothing is read or stored. Each callback has one
 * slot, so setting it again replaces the previous one, and a message that arrives before its
 * callback is set is ignored. Every update copies the current MashState, so fields that are not
 * named keep their values.
 */
package org.sybelix

import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import java.io.IOException

object MashBrowserManager {
    private val _mashState = MutableStateFlow(MashState(false, "", false, true, null))
    val mashState: StateFlow<MashState> get() = _mashState
    private var downloadFileCallback: DownloadFileCallback? = null
    private var printUrlCallback: PrintUrlCallback? = null
    private var clearSessionCookiesAndNavigateCallback: ClearCookiesAndNavigate? = null
    private var settings: Settings? = null

    fun setSettings(settings: Settings) {
        this.settings = settings
    }

    fun setDefaultStartUrl(startUrl: String) {
        // A stored value wins, and the default is only written when no value exists; for example,
        // stored a.example and default b.example give a.example.
        val userStartUrl = settings?.getStringOrNull("startUrl")
        val finalStartUrl = if (userStartUrl == null) {
            settings?.putString("startUrl", startUrl)
            startUrl
        } else {
            userStartUrl
        }
        _mashState.value = _mashState.value.copy(startUrl = finalStartUrl)
    }

    fun getErrorHtml(errorMessage: String, errorImageUrl: String) = """
            <body style="text-align:center;">
                <div>            
                    <img src="${errorImageUrl}" />
                </div>
                $errorMessage
            </body>
        """.trimIndent()

    @Throws(IOException::class)
    fun onReceiveBrowserMessage(browserMessageJson: String) {
        // The type field picks the MashBrowserMessage subclass, and malformed JSON throws here
        // before any state changes.
        val browserMessage = Json {
            classDiscriminator = "type"
        }.decodeFromString<MashBrowserMessage>(browserMessageJson)
        when (browserMessage) {
            is MashBrowserMessage.MashBrowserUserInfoMessage -> {
                // Read before the update so that it reflects the previous user message.
                val hadSessionBefore = _mashState.value.userState?.customerId != null
                // The settings button shows only when userRole is above 2, with null counting as
                // 0, and the kebab menu shows only when customerId is null.
                _mashState.value = _mashState.value.copy(
                    showSettingsButton = ((browserMessage.userRole ?: 0) > 2),
                    showKebabMenu = browserMessage.customerId == null,
                    userState = browserMessage
                )
                // A customerId that goes from set to null triggers cookie clearing and navigation
                // to startUrl, but a first message without one does not.
                val sessionHasExpired = _mashState.value.userState?.customerId == null && hadSessionBefore
                if (sessionHasExpired) {
                    clearSessionCookiesAndNavigateCallback?.onClearCookiesAndNavigate(_mashState.value.startUrl)
                }
            }
            is MashBrowserMessage.MashBrowserPrintPdfMessage -> {
                printUrlCallback?.onPrintUrl(browserMessage.url)
            }
            is MashBrowserMessage.MashBrowserDownloadFileMessage -> {
                downloadFileCallback?.onDownloadFile(browserMessage.filename, browserMessage.data)
            }
        }
    }

    fun getCookieDomains(): Array<String> {
        val teldenix = "https://www.learning-site.example"
        val alphaTest = "https://alpha.learning-site.example"
        val betaTest = "https://beta.learning-site.example"
        val serialmash = "https://reading-site.example"
        val minimash = "https://www.early-years.example"
        val pythoninpieces = "https://coding-site.example"
        return arrayOf(teldenix, alphaTest, betaTest, serialmash, minimash, pythoninpieces)
    }

    fun validateUrl(url: String): Boolean {
        val urlRegex =
            "^https://[\\w.-]+(?:\\.[\\w.-]+)+(?::\\d+)?(?:/[^\\s]*)?$".toRegex(RegexOption.IGNORE_CASE)
        return urlRegex.matches(url)
    }

    /**
     * Unlike setDefaultStartUrl, this always overwrites the stored value.
     */
    fun setStartUrl(startUrl: String) {
        _mashState.value = _mashState.value.copy(startUrl = startUrl)
        settings?.putString("startUrl", startUrl)
    }

    fun setIsOnMashPage(isOnMashPage: Boolean) {
        _mashState.value = _mashState.value.copy(isOnMashPage = isOnMashPage)
    }

    fun getDetectMashJavascript() = "!!window.PM"

    fun getUserAgentSuffix() = " TeldeNixApp KMP"

    fun setPrintUrlCallback(callback: PrintUrlCallback) {
        printUrlCallback = callback
    }

    fun setFileDownloadCallback(callback: DownloadFileCallback) {
        downloadFileCallback = callback
    }

    fun setClearCookiesAndNavigateCallback(callback: ClearCookiesAndNavigate) {
        clearSessionCookiesAndNavigateCallback = callback
    }
}
