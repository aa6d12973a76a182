/*
 * Tests what the app does at launch and across new activities. It checks the top bar, the app URL
 * as the first page, the request for microphone and camera, a snackbar for each denial, the
 * preview composable, a saved start URL reaching a new activity, the reset after unreadable
 * settings, and reading Compose resources from the APK's assets.
 */
package org.teldenix.browser

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import lansano.purplemashapp.generated.resources.Res
import lansano.purplemashapp.generated.resources.allDrawableResources
import lansano.purplemashapp.generated.resources.compose_multiplatform
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.sybelix.BrowserAppSettings
import org.sybelix.MashBrowserManager

@RunWith(RobolectricTestRunner::class)
class StartTest : AppRules() {
    private val settings = BrowserAppSettings.apps.teldenix

    @Test
    fun startShowsTopBarLoadsAppUrlAndAsksForMicrophoneAndCamera() {
        compose.onNodeWithText(settings.labels.TOP_BAR_TITLE).assertIsDisplayed()
        // "Image from Assets" is the description of the button that reloads the page, as
        // WebContentTest shows.
        for (button in listOf("Back", "Image from Assets", "Menu")) {
            compose.onNodeWithContentDescription(button).assertIsDisplayed()
        }
        assertEquals(settings.appUrl, shadowWebView.lastLoadedUrl)
        // Microphone and camera are requested together, in that order.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), request.requestedPermissions.toList())
    }

    @Test
    fun deniedMicrophoneAndCameraShowOneSnackbarEach() {
        val request = shadowOf(compose.activity).lastRequestedPermission
        // Both are denied. The snackbars appear one after the other: the camera message is shown
        // once the clock has moved 5 seconds past the microphone message.
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        compose.onNodeWithText(settings.labels.MIC_NOT_AUTHORIZED).assertIsDisplayed()
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText(settings.labels.CAMERA_NOT_AUTHORIZED).assertIsDisplayed()
    }

    @Test
    fun previewComposesTheSameApp() {
        // The preview composable renders the same top bar and menu button as the activity.
        compose.runOnUiThread { compose.activity.setContent { AppAndroidPreview() } }
        compose.onNodeWithText(settings.labels.TOP_BAR_TITLE).assertIsDisplayed()
        compose.onNodeWithContentDescription("Menu").assertIsDisplayed()
    }

    @Test
    fun startUrlSavedInSettingsIsLoadedByANewActivity() {
        userInfo(3)
        compose.onNodeWithContentDescription("Settings").performClick()
        // The URL field is found by its SET_START_PAGE label text.
        compose.onNodeWithText(settings.labels.SET_START_PAGE).performTextReplacement("https://saved.example/start")
        compose.onNodeWithText(settings.labels.SAVE_SETTINGS_BUTTON).performClick()
        // A freshly launched activity loads the saved URL as its first page.
        ActivityScenario.launch(PMMainActivity::class.java).onActivity {
            assertEquals("https://saved.example/start", shadowOf(webViewOf(it)).lastLoadedUrl)
        }
    }

    @Test
    fun unreadableSettingsAreResetAndTheAppStartsFromTheAppUrl() {
        MashBrowserManager.setStartUrl("https://saved.example/start")
        val prefs = compose.activity.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE)
        // Every stored value in secret_shared_prefs is overwritten with the plain string
        // "unreadable".
        prefs.edit().apply { prefs.all.keys.forEach { putString(it, "unreadable") } }.commit()
        ActivityScenario.launch(PMMainActivity::class.java).onActivity {
            assertEquals(settings.appUrl, shadowOf(webViewOf(it)).lastLoadedUrl)
        }
        // Exactly one log entry under the AppSettings tag records the whole reset.
        assertEquals(1, ShadowLog.getLogsForTag("AppSettings").size)
    }

    @OptIn(ExperimentalResourceApi::class)
    @Test
    fun composeResourcesReadTheDrawableFromTheAppsAssets() {
        val path = "drawable/compose-multiplatform.xml"
        // Reads the same file straight from the assets, to compare it with Res.readBytes.
        val asset = compose.activity.assets.open("composeResources/lansano.purplemashapp.generated.resources/$path")
        assertArrayEquals(asset.readBytes(), runBlocking { Res.readBytes(path) })
        assertEquals("file:///android_asset/composeResources/lansano.purplemashapp.generated.resources/$path", Res.getUri(path))
        // The generated map returns the same accessor object, not just an equal one.
        assertSame(Res.drawable.compose_multiplatform, Res.allDrawableResources["compose_multiplatform"])
    }
}
