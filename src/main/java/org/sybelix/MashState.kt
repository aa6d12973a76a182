/*
 * Immutable snapshot of browser UI state, replaced through copy on each change.
 */
package org.sybelix

data class MashState(
    val isOnMashPage: Boolean,
    val startUrl: String,
    val showSettingsButton: Boolean,
    val showKebabMenu: Boolean,
    val userState: MashBrowserMessage.MashBrowserUserInfoMessage?,
)
