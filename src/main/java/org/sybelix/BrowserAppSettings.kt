/*
 * Describes one browser app setup (title, guest login flag, URL and theme color) and offers two
 * ready-made instances through the companion object apps, each with its own labels and constants.
 */
package org.sybelix

data class BrowserAppSettings(
    val appTitle: String,
    val allowGuestLogin: Boolean,
    val appUrl: String,
    var themeColor: Long
) {
    /**
     * TextLabels gets a reference to this settings object and is created once per instance.
     */
    val labels = TextLabels(this)
    val consts = AppConsts()

    /**
     * Named apps, so callers can write BrowserAppSettings.apps.teldenix.
     */
    companion object apps {

        val teldenix = BrowserAppSettings(
            appTitle = "Purple Mash",
            allowGuestLogin = true,
            appUrl = "https://www.learning-site.example",
            themeColor = 0xFF6A1B9A
        )

        val serialmash = BrowserAppSettings(
            appTitle = "Serial Mash",
            allowGuestLogin = false,
            appUrl = "https://www.reading-site.example",
            themeColor = 0xFF00897B
        )
    }
}
