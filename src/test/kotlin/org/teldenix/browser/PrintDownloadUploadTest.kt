/*
 * Tests three paths from the page to the device. PRINT_PDF fetches a PDF from a local HTTP server
 * with the WebView's cookies and queues a print job. DOWNLOAD_FILE saves text in the cache and
 * offers it through a share chooser. A file input opens a chooser whose result goes back to the
 * page. PrintSpoolerShadow captures the print jobs, and activity starts and results go through
 * Robolectric's activity shadow, so no other app handles them.
 */
package org.teldenix.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.ValueCallback
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.teldenix.browser.stubs.PrintSpoolerShadow

@RunWith(RobolectricTestRunner::class)
class PrintDownloadUploadTest : AppRules() {
    @Test
    @Config(shadows = [PrintSpoolerShadow::class])
    fun printPdfFetchesThePdfWithTheCookiesAndPrintsIt() {
        val pdf = "%PDF-1.4 one page".toByteArray()
        var cookie: String? = null
        // Port 0 lets the system choose a free port. The handler runs on the server's own thread
        // and records the Cookie header it received.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/doc.pdf") { exchange ->
            cookie = exchange.requestHeaders.getFirst("Cookie")
            exchange.sendResponseHeaders(200, pdf.size.toLong())
            exchange.responseBody.use { it.write(pdf) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/doc.pdf"
            // The cookie is set on the exact URL, so PdfPrintHelper's getCookie(url) returns
            // "SID=7".
            CookieManager.getInstance().setCookie(url, "SID=7")
            // The job list is reached statically, so it is cleared to make sure it holds only this
            // test's job.
            PrintSpoolerShadow.jobs.clear()
            postMessage("""{"type":"PRINT_PDF","url":"$url"}""")
            // Polls for up to about 5 seconds (100 rounds × 50 ms). The fetch runs on a worker
            // thread, and idling the main looper runs the print request the worker posts.
            for (i in 1..100) {
                if (PrintSpoolerShadow.jobs.isNotEmpty()) break
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally {
            // The server is stopped in finally, so a failed wait doesn't leave the port bound.
            server.stop(0)
        }
        assertEquals("SID=7", cookie)
        val adapter = PrintSpoolerShadow.jobs.single().adapter
        var info: PrintDocumentInfo? = null
        // The adapter is driven by hand, the way the print system would drive it: first layout,
        // then a write to a file descriptor.
        adapter.onLayout(null, PrintAttributes.Builder().build(), CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(documentInfo: PrintDocumentInfo, changed: Boolean) { info = documentInfo }
        }, null)
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info!!.contentType)
        val out = File.createTempFile("print", ".pdf")
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY).use { destination ->
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {})
        }
        // The written file must contain exactly the bytes the server sent.
        assertArrayEquals(pdf, out.readBytes())
    }

    @Test
    fun downloadedFileIsSavedInTheCacheAndShared() {
        // The filename "../notes.txt" ends up as notes.txt directly in the cache directory, as the
        // last assertion checks.
        postMessage("""{"type":"DOWNLOAD_FILE","filename":"../notes.txt","data":"my notes"}""")
        // The share chooser wraps an ACTION_SEND intent that grants read access to a content uri.
        // Reading that uri returns the saved text.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("my notes", compose.activity.contentResolver.openInputStream(uri)!!.reader().readText())
        assertEquals("my notes", File(compose.activity.cacheDir, "notes.txt").readText())
    }

    @Test
    fun fileInputGetsThePickedImageTheCameraImageOrNone() {
        val picked = Uri.parse("content://media/external/images/media/1")
        // First round, a gallery pick. The chooser's main intent is ACTION_PICK, and its single
        // extra intent is a camera capture whose output uri uses the app's FileProvider authority.
        // The page receives the picked uri.
        val (chooser, gallery) = chooseImage(Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(Intent.ACTION_PICK, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!!.single()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("org.teldenix.browser.fileprovider", cameraOutput(chooser).authority)
        assertEquals(listOf(picked), gallery!!.toList())

        // Second round: an OK result with no data answers the page with the camera output uri of
        // this round's chooser.
        val (secondChooser, captured) = chooseImage(Activity.RESULT_OK, null)
        assertEquals(listOf(cameraOutput(secondChooser)), captured!!.toList())

        // A cancelled result answers null.
        assertNull(chooseImage(Activity.RESULT_CANCELED, null).second)
    }

    private fun cameraOutput(chooser: Intent): Uri =
        chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!!.single()
            .getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!

    private fun chooseImage(resultCode: Int, data: Intent?): Pair<Intent, Array<Uri>?> {
        // Starts as an empty array so that "no answer yet" can be told apart from a null answer.
        var answer: Array<Uri>? = emptyArray()
        compose.runOnUiThread {
            // Calls the WebView's chrome client directly on the UI thread, as a page's file input
            // would.
            shadowWebView.webChromeClient.onShowFileChooser(webView, ValueCallback { answer = it }, null)
        }
        val chooser = shadowOf(compose.activity).nextStartedActivityForResult.intent
        // The answer is read right after this, so the result must reach the page's callback
        // without any further looper idling.
        shadowOf(compose.activity).receiveResult(chooser, resultCode, data)
        return chooser to answer
    }
}
