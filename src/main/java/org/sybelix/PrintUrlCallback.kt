/*
 * Callback that receives the URL from a page's print request message.
 */
package org.sybelix

fun interface PrintUrlCallback {
    fun onPrintUrl(url: String)
}
