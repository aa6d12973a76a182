/*
 * Callback that receives the start URL when a user session expires.
 */
package org.sybelix

fun interface ClearCookiesAndNavigate {
    fun onClearCookiesAndNavigate(url: String)
}
