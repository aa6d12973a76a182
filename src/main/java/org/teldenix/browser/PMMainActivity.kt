/*
 * Android activity that renders the shared App composable with the teldenix settings, and
 * AppAndroidPreview makes the same App call outside the activity.
 */
package org.teldenix.browser

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import org.brisarex.App
import org.sybelix.BrowserAppSettings

class PMMainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContent {
            App(BrowserAppSettings.apps.teldenix)
        }
    }
}

@Composable
fun AppAndroidPreview() {
    App(BrowserAppSettings.apps.teldenix)
}
