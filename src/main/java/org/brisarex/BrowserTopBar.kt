/*
 * Builds a fixed-height top app bar for the browser, coloured from the settings theme colour,
 * whose action buttons send commands to a BrowserControl. A button appears only when its icon
 * bitmap loaded (non-null). The back, settings and kebab buttons also depend on flags in the state
 * collected from MashBrowserManager. Two local flags drive the popups: the kebab button toggles a
 * dropdown filled by dropdownMenuContent, and the settings button opens SettingsDialog until its
 * onClose clears the flag. Because mashState is collected as Compose state, each new emission
 * recomposes the bar and re-checks which buttons appear.
 */
package org.brisarex

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.sybelix.BrowserAppSettings
import org.sybelix.MashBrowserManager

@Composable
fun BrowserTopBar(browserControl: BrowserControl, browserAppSettings: BrowserAppSettings) {
    val context = LocalContext.current
    // The dp size comes from the settings constants, so all four action images share one size.
    val imageSize =
        Modifier.size(browserAppSettings.consts.TOP_BAR_IMAGE_SIZE.dp)
    // The kebab button flips this flag and the dropdown's dismiss sets it back to false.
    var expanded by remember { mutableStateOf(false) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    val mashState by MashBrowserManager.mashState.collectAsState()
    // Each bitmap is loaded once and cached by remember across recompositions; a null result hides
    // that button instead of failing.
    val refreshIcon: Bitmap? =
        remember { loadBitmap(context, "images/icons/refresh.png") } // Load PNG Image
    val backIcon: Bitmap? = remember { loadBitmap(context, "images/icons/back.png") }
    val forwardIcon: Bitmap? = remember { loadBitmap(context, "images/icons/forward.png") }
    val settingsIcon: Bitmap? = remember { loadBitmap(context, "images/icons/settings.png") }
    val kebabIcon: Bitmap? = remember { loadBitmap(context, "images/icons/kebab.png") }
    val backgroundColor = Color(browserAppSettings.themeColor)
    val contentColor = Color.White
    val topBarModifier = Modifier.height(42.dp)
    TopAppBar(
        title = { Text(browserAppSettings.labels.TOP_BAR_TITLE) },
        modifier = topBarModifier,
        navigationIcon = null,
        actions = {
            if (backIcon != null) {
                // Back is hidden while the state reports the mash page, so "back" is only sent
                // from other pages.
                if (!mashState.isOnMashPage) {
                    IconButton(onClick = { browserControl.trigger("back") }) {
                        Image(
                            bitmap = backIcon.asImageBitmap(),
                            contentDescription = "Back",
                            modifier = imageSize
                        )
                    }
                }
            }
            settingsIcon?.let{
                // Both the icon and the state flag must allow it; clicking only sets the dialog
                // flag, and the dialog itself is drawn further down.
                if (mashState.showSettingsButton) {
                    IconButton(onClick = { showSettingsDialog = true }) {
                        Image(
                            bitmap = settingsIcon.asImageBitmap(),
                            contentDescription = "Settings",
                            modifier = imageSize
                        )
                    }
                }
            }
            if (refreshIcon != null) {
                // Reload has no state condition and appears whenever its icon loaded.
                IconButton(onClick = { browserControl.trigger("reload") }) {
                    Image(
                        bitmap = refreshIcon.asImageBitmap(),
                        contentDescription = "Image from Assets",
                        modifier = imageSize
                    )
                }
            }
            if (kebabIcon != null) {
                if (mashState.showKebabMenu) {
                    IconButton(onClick = { expanded = !expanded }) {
                        kebabIconContent(kebabIcon, imageSize)
                    }
                }
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // The menu gets the same mashState snapshot as the bar, so its entries follow the
                // same emission.
                dropdownMenuContent(browserControl, browserAppSettings, mashState)
            }

            if (showSettingsDialog) {
                // The dialog stays shown until onClose clears the flag.
                SettingsDialog(
                    mashState = mashState,
                    browserControl = browserControl,
                    onClose = { showSettingsDialog = false },
                    browserAppSettings = browserAppSettings
                )
            }
        },
        backgroundColor = backgroundColor,
        contentColor = contentColor
    )
}
