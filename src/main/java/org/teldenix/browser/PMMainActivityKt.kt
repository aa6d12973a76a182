@file:JvmName("PMMainActivityKt")

package org.teldenix.browser

import androidx.compose.runtime.Composable
import org.brisarex.App
import org.sybelix.BrowserAppSettings

/**
 * Renders the same App and settings as PMMainActivity, so both look alike.
 */
@Composable
fun AppAndroidPreview() {
    App(BrowserAppSettings.apps.teldenix)
}
