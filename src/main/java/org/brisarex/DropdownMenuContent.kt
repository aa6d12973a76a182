/*
 * Two menu entries, each of which asks browserControl to load a URL when clicked. One loads the
 * startUrl of the MashState passed in, the other the appUrl of the settings. Both labels come from
 * the settings' labels. The load is posted to the main thread, so the page changes after the click
 * handler returns.
 */
package org.brisarex

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.sybelix.BrowserAppSettings
import org.sybelix.MashState

/**
 * The kebab menu's items: the start page and the app's own URL.
 */
@Composable
fun dropdownMenuContent(browserControl: BrowserControl, browserAppSettings: BrowserAppSettings, mashState: MashState) {
    DropdownMenuItem(onClick = { browserControl.loadUrl(mashState.startUrl) }) {
        Text(browserAppSettings.labels.NAVIGATE_START_PAGE)
    }
    DropdownMenuItem(onClick = { browserControl.loadUrl(browserAppSettings.appUrl) }) {
        Text(browserAppSettings.labels.NAVIGATE_TO_APP)
    }
}
