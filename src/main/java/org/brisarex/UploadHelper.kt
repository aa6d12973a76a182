/*
 * Carries state from the WebView's file-chooser request to the activity's result. showFileChooser
 * stores the page's callback and asks the activity callback to open a chooser.
 * generateCameraCaptureUri prepares a file for the camera to write into. handleImageCaptureResult
 * answers the stored callback and then forgets it. setActivityCallback has to be called before the
 * page opens a file input; otherwise no chooser is shown and the callback just stays stored.
 */
package org.brisarex

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import java.io.File

/**
 * Joins the page's file input to the image chooser: keeps the page's callback while the chooser is
 * open and answers it once with the picked or captured image.
 */
class UploadHelper {
    /**
     * The last uri handed to the camera. It is kept after a result, and the next capture
     * overwrites it.
     */
    var cameraUri: Uri? = null
        private set
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var activityCallback: ActivityChooserCallback? = null

    fun setActivityCallback(callback: ActivityChooserCallback) {
        activityCallback = callback
    }

    /**
     * Called for the page's file input; opens the chooser through the activity callback.
     */
    fun showFileChooser(callback: ValueCallback<Array<Uri>>) {
        // A new request replaces any callback that is still waiting.
        filePathCallback = callback
        activityCallback?.onChoose()
    }

    /**
     * A new image file in the cache directory, shared through the app's FileProvider, for the camera
     * to write into.
     */
    fun generateCameraCaptureUri(context: Context): Uri {
        // createTempFile inserts random characters between "capture_" and ".jpg", so every capture
        // gets its own file in the cache directory.
        val file = File.createTempFile("capture_", ".jpg", context.cacheDir)
        // The authority is the package name followed by ".fileprovider", for example
        // org.teldenix.browser.fileprovider. The manifest's provider must declare that authority
        // and cover the cache directory, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        cameraUri = uri
        return uri
    }

    /**
     * Answers the page: the uri on success, null otherwise.
     */
    fun handleImageCaptureResult(success: Boolean, uri: Uri?) {
        // A cancelled or failed result answers null, which tells the WebView that no file was
        // chosen. Clearing the callback afterwards means a later result can't answer the same
        // callback a second time.
        filePathCallback?.onReceiveValue(if (success && uri != null) arrayOf(uri) else null)
        filePathCallback = null
    }
}
