/*
 * Runs the app as an ordinary Robolectric test and asserts nothing. Once AppRules has started the
 * activity and Compose is idle, it prints the unmerged semantics tree and the URL the WebView
 * loaded last.
 */
package org.teldenix.browser

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.teldenix.browser.stubs.PrintSpoolerShadow

/**
 * The README's start command: starts PMMainActivity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintSpoolerShadow::class])
class AppLauncher : AppRules() {
    @Test
    fun start() {
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString())
        println("Web content: ${shadowWebView.lastLoadedUrl}")
    }
}
