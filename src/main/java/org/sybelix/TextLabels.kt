/*
 * Holds the text labels shown to users. Several of them are built from the configured app title
 * when an instance is created.
 */
package org.sybelix

@Suppress("PropertyName")
class TextLabels(appSettings: BrowserAppSettings) {
    /**
     * Appends " Browser" to the title, so "Mash" gives "Mash Browser".
     */
    val TOP_BAR_TITLE = appSettings.appTitle + " Browser"
    val NAVIGATE_START_PAGE = "Navigate to start page"
    val NAVIGATE_TO_APP = "Navigate to ${appSettings.appTitle}"
    val CLEAR_CACHE = "Clear Cache"
    /**
     * Reads TOP_BAR_TITLE, so it must stay declared below it, because initializers run in
     * declaration order. For example, "Mash" yields "Mash Browser Settings".
     */
    val SETTINGS_TITLE = "$TOP_BAR_TITLE Settings"
    val SET_TO_MAIN_APP_BUTTON = "Set to ${appSettings.appTitle}"
    val SET_TO_PORTAL_BUTTON = "Set to portal page"
    val SET_TO_QUICK_LOGIN_BUTTON = "Set to quick login"
    val SET_START_PAGE = "Set start page"
    val SAVE_SETTINGS_BUTTON = "Save"
    val CANCEL_SAVE_BUTTON = "Cancel"
    val CAMERA_NOT_AUTHORIZED = "Camera has not been authorized - you will not be able take pictures"
    val MIC_NOT_AUTHORIZED = "Microphone has not been authorized - you will not be able to record sound"
    val START_PAGE_INVALID_URL = "Start page must be a valid URL starting with https"
}
