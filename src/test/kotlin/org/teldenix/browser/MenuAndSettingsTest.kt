/*
 * Tests the kebab menu and the settings dialog through the Compose tree. Menu items must load the
 * start URL and the app URL. The dialog's fill buttons use the URLs from USER_INFO, clear cache
 * reaches the WebView, an insecure URL is rejected, and saving or cancelling changes or keeps the
 * start URL. A second app configuration, serialmash, has no quick-login button.
 */
package org.teldenix.browser

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.brisarex.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sybelix.BrowserAppSettings
import org.sybelix.MashBrowserManager

@RunWith(RobolectricTestRunner::class)
class MenuAndSettingsTest : AppRules() {
    private val settings = BrowserAppSettings.apps.teldenix
    private val labels = settings.labels
    /**
     * The URL field is the node that accepts text input. It is looked up again on each use, so it
     * always refers to the dialog that is open now.
     */
    private val field get() = compose.onNode(hasSetTextAction())
    /**
     * Reads the current MashState each time, so the assertions see the value after a save or a
     * cancel.
     */
    private val startUrl get() = MashBrowserManager.mashState.value.startUrl

    private fun click(label: String) = compose.onNodeWithText(label).performClick()

    @Test
    fun menuItemsLoadTheStartPageAndTheAppUrl() {
        // Sets the start URL before the menu is opened, so the start-page item has to load this
        // URL.
        MashBrowserManager.setStartUrl("https://start.example/page")
        compose.onNodeWithContentDescription("Menu").performClick()
        click(labels.NAVIGATE_START_PAGE)
        assertEquals("https://start.example/page", shadowWebView.lastLoadedUrl)
        click(labels.NAVIGATE_TO_APP)
        assertEquals(settings.appUrl, shadowWebView.lastLoadedUrl)
    }

    @Test
    fun settingsDialogValidatesFillsSavesCancelsAndClearsCache() {
        // Role 3 makes the Settings button appear; role 2 does not.
        userInfo(3)
        compose.onNodeWithContentDescription("Settings").performClick()
        // Without the USER_INFO URLs the fill buttons leave the field as it is.
        click(labels.SET_TO_QUICK_LOGIN_BUTTON)
        click(labels.SET_TO_PORTAL_BUTTON)
        // The field starts with the app URL, and the fill buttons leave it unchanged until URLs
        // arrive.
        field.assert(hasText(settings.appUrl))
        userInfo(3, guestLoginUrl = "https://guest.example/", portalLoginUrl = "https://portal.example/")
        click(labels.SET_TO_QUICK_LOGIN_BUTTON)
        field.assert(hasText("https://guest.example/"))
        click(labels.SET_TO_PORTAL_BUTTON)
        field.assert(hasText("https://portal.example/"))
        click(labels.SET_TO_MAIN_APP_BUTTON)
        field.assert(hasText(settings.appUrl))

        click(labels.CLEAR_CACHE)
        // waitForIdle lets the posted WebView call run before the shadow is inspected.
        compose.waitForIdle()
        // Both conditions must hold: clearCache was called, and it was asked to clear disk files
        // too.
        assertTrue(shadowWebView.wasClearCacheCalled() && shadowWebView.didClearCacheIncludeDiskFiles())

        // An http URL is refused: the invalid-URL message appears and the dialog stays open.
        field.performTextReplacement("http://insecure.example")
        click(labels.SAVE_SETTINGS_BUTTON)
        compose.onNodeWithText(labels.START_PAGE_INVALID_URL).assertIsDisplayed()
        compose.onNodeWithText(labels.SETTINGS_TITLE).assertIsDisplayed()
        field.performTextReplacement("https://saved.example/")
        click(labels.SAVE_SETTINGS_BUTTON)
        compose.onNodeWithText(labels.SETTINGS_TITLE).assertDoesNotExist()
        assertEquals("https://saved.example/", startUrl)

        compose.onNodeWithContentDescription("Settings").performClick()
        field.performTextReplacement("https://cancelled.example/")
        click(labels.CANCEL_SAVE_BUTTON)
        compose.onNodeWithText(labels.SETTINGS_TITLE).assertDoesNotExist()
        // Cancel closes the dialog and keeps the URL saved earlier.
        assertEquals("https://saved.example/", startUrl)
    }

    @Test
    fun appWithoutGuestLoginHasNoQuickLoginButton() {
        val serialmash = BrowserAppSettings.apps.serialmash
        // Replaces the activity's content with the serialmash app. Even with role 3 its dialog
        // shows the portal button but no quick-login button.
        compose.runOnUiThread { compose.activity.setContent { App(serialmash) } }
        userInfo(3)
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText(serialmash.labels.SET_TO_PORTAL_BUTTON).assertIsDisplayed()
        compose.onNodeWithText(serialmash.labels.SET_TO_QUICK_LOGIN_BUTTON).assertDoesNotExist()
    }
}
