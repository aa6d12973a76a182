/*
 * Callback that receives a filename and a data string, and may throw IOException.
 */
package org.sybelix

import java.io.IOException

fun interface DownloadFileCallback {
    @Throws(IOException::class)
    fun onDownloadFile(filename: String, data: String)
}
