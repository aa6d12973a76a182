/*
 * Prints a PDF that the page points to. The bytes are downloaded on a background thread, sending
 * the WebView's cookies for that URL so that a logged-in session can reach the file. The bytes are
 * then passed to the Android print framework through a request posted back to the main looper. The
 * print adapter describes one document with no page count set and writes the downloaded bytes
 * unchanged, so the printer gets the PDF exactly as it was served.
 */
package org.brisarex

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.util.Log
import android.webkit.CookieManager
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Fetches a PDF, with the WebView's cookies for its URL, and hands it to Android printing.
 */
object PdfPrintHelper {
    fun printPdfFromUrl(context: Context, url: String) {
        // The cookies are read on the caller's thread before the worker starts. When the store has
        // nothing for this URL the value is null and no Cookie header is sent.
        val cookies = CookieManager.getInstance().getCookie(url)
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                cookies?.let { connection.setRequestProperty("Cookie", it) }
                // The whole body is read into memory. An error status makes inputStream throw an
                // IOException, which is logged below, and no print dialog appears.
                val pdf = connection.inputStream.use { it.readBytes() }
                // A URL ending in /doc.pdf gives the job name doc.pdf. A URL with no path segment
                // falls back to document.pdf.
                val jobName = Uri.parse(url).lastPathSegment ?: "document.pdf"
                // Only the print request goes back to the main looper. The worker thread ends as
                // soon as it has posted it.
                Handler(Looper.getMainLooper()).post { print(context, jobName, pdf) }
            } catch (e: IOException) {
                // Network and read failures end here: they are logged with the URL, and the page
                // gets no answer.
                Log.e("PdfPrintHelper", "Failed to fetch $url", e)
            }
        }
    }

    private fun print(context: Context, jobName: String, pdf: ByteArray) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes,
                cancellationSignal: CancellationSignal,
                callback: LayoutResultCallback,
                extras: Bundle?
            ) {
                // A cancelled layout must report onLayoutCancelled and not onLayoutFinished, which
                // is why this branch returns early.
                if (cancellationSignal.isCanceled) {
                    callback.onLayoutCancelled()
                    return
                }
                // No page count is set, so it stays unknown. The content type marks the output as
                // a document rather than a photo.
                val info = PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build()
                // true reports the layout as changed on every pass, so each new set of attributes
                // leads to another onWrite.
                callback.onLayoutFinished(info, true)
            }

            override fun onWrite(
                pages: Array<out PageRange>,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal,
                callback: WriteResultCallback
            ) {
                try {
                    // The requested page ranges are ignored. The full PDF is written every time
                    // and ALL_PAGES is reported back.
                    FileOutputStream(destination.fileDescriptor).use { it.write(pdf) }
                    callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                } catch (e: IOException) {
                    // A write error is reported with its message, which may be null, and the job
                    // fails. No exception escapes the adapter.
                    callback.onWriteFailed(e.message)
                }
            }
        }, null)
    }
}
