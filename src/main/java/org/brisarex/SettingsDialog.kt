/*
 * Shows a modal dialog where the user edits the browser's start page, fills it from preset URLs,
 * or asks for the cache to be cleared. The edited URL lives only in local Compose state until
 * Save. Save checks it with MashBrowserManager.validateUrl; if it passes, the URL goes to
 * MashBrowserManager.setStartUrl and onClose runs. If it fails, the dialog stays open and shows an
 * error. Cancel and outside dismissal call onClose without storing anything, while cache clearing
 * goes straight to browserControl.trigger regardless of the start page.
 */
package org.brisarex

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.sybelix.BrowserAppSettings
import org.sybelix.MashBrowserManager
import org.sybelix.MashState

/**
 * Settings dialog for browser configuration.
 *
 * Features:
 * - Configure starting page URL
 * - Save and cancel options
 * - Input validation
 *
 * @param mashState Current MASH state providing the initial start page
 * @param browserControl Actions of controlling user system settings
 * @param browserAppSettings Application-specific configuration settings
 * @param onClose Callback to signal that dialog should be closed
 */
@Composable
fun SettingsDialog(
    mashState: MashState,
    browserControl: BrowserControl,
    browserAppSettings: BrowserAppSettings,
    onClose: () -> Unit
) {
    // Seeded from mashState.startUrl only on first composition because remember has no key, so
    // later changes to mashState while the dialog is open never overwrite the user's edits.
    var startPage by remember { mutableStateOf(mashState.startUrl) }
    // Stays false until a Save fails validation, so no error shows while a fresh value is being
    // typed; nothing in this dialog sets it back to false.
    var hasSubmitted by remember { mutableStateOf(false) }

    // Primary buttons use the app theme colour, with themeColor passed to Color as given.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = Color(browserAppSettings.themeColor),
        contentColor = Color.White
    )
    val cancelButtonColours = ButtonDefaults.buttonColors(
        backgroundColor = Color.Red,
        contentColor = Color.White
    )

    // Recomputed on every recomposition. For example, after a failed Save sets hasSubmitted to
    // true, editing the text into a valid URL hides the error again, and making it invalid brings
    // the error back.
    val showError = hasSubmitted && !MashBrowserManager.validateUrl(startPage)

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(
                onClick = {
                    if(MashBrowserManager.validateUrl(startPage)) {
                        // Only text that passes the same validateUrl check used for showError
                        // reaches setStartUrl.
                        MashBrowserManager.setStartUrl(startPage)
                        onClose()
                    } else {
                        // Leaves the dialog open; the state change recomposes it so the field
                        // turns red and the caption appears.
                        hasSubmitted = true
                    }
                },
                colors = buttonColors
            ) {
                Text(browserAppSettings.labels.SAVE_SETTINGS_BUTTON)
            }
        },
        dismissButton = {
            Button(
                onClick = onClose,
                colors = cancelButtonColours
            ) {
                Text(browserAppSettings.labels.CANCEL_SAVE_BUTTON)
            }
        },
        title = {
            Text(text = browserAppSettings.labels.SETTINGS_TITLE)
        },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Left Column for TextField and Buttons
                Column(
                    modifier = Modifier.weight(1f), // Take up the remaining space
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // horizontalScroll lets a long URL scroll within the fixed field width instead
                    // of widening the dialog.
                    TextField(
                        value = startPage,
                        onValueChange = { startPage = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        label = { Text(browserAppSettings.labels.SET_START_PAGE) },
                        isError = showError
                    )

                    // The caption is shown only together with the field's error state, so both
                    // always agree.
                    if (showError) {
                        Text(
                            text = browserAppSettings.labels.START_PAGE_INVALID_URL,
                            color = MaterialTheme.colors.error,
                            style = MaterialTheme.typography.caption
                        )
                    }

                    // Replaces only the field text with appUrl; nothing is stored until Save
                    // succeeds.
                    Button(
                        onClick = {
                            startPage = browserAppSettings.appUrl
                        },
                        colors = buttonColors
                    ) {
                        Text(browserAppSettings.labels.SET_TO_MAIN_APP_BUTTON)
                    }

                    // Rendered only when guest login is allowed. Like the portal button below, it
                    // reads MashBrowserManager.mashState.value at click time rather than the
                    // mashState parameter, so a userState that arrives while the dialog is open is
                    // picked up.
                    if (browserAppSettings.allowGuestLogin) {
                        // Leaves the field as it is until a USER_INFO with a guestLoginUrl arrived.
                        Button(
                            onClick = {
                                MashBrowserManager.mashState.value.userState?.guestLoginUrl?.let { startPage = it }
                            },
                            colors = buttonColors
                        ) {
                            Text(browserAppSettings.labels.SET_TO_QUICK_LOGIN_BUTTON)
                        }
                    }

                    // Leaves the field as it is until a USER_INFO with a portalLoginUrl arrived.
                    Button(
                        onClick = {
                            MashBrowserManager.mashState.value.userState?.portalLoginUrl?.let { startPage = it }
                        },
                        colors = buttonColors
                    ) {
                        // If userState or portalLoginUrl is null, the let block is skipped and the
                        // click has no effect.
                        Text(browserAppSettings.labels.SET_TO_PORTAL_BUTTON)
                    }
                }

                // Right Column for the "Clear Cache" Button
                Column(
                    modifier = Modifier.width(120.dp), // Fixed width for the right column
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fires the "clearcache" command at once when clicked. It is not tied to Save,
                    // so cancelling the dialog afterwards does not undo it.
                    Button(
                        onClick = {
                            browserControl.trigger("clearcache")
                        },
                        colors = buttonColors
                    ) {
                        Text(browserAppSettings.labels.CLEAR_CACHE)
                    }
                }
            }
        }
    )
}
