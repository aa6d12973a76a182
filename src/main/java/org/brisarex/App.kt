package org.brisarex

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.WindowInsets
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.launch
import org.sybelix.BrowserAppSettings
import org.sybelix.ClearCookiesAndNavigate
import org.sybelix.DownloadFileCallback
import org.sybelix.MashBrowserManager
import org.sybelix.PrintUrlCallback
import org.sybelix.mash.android.injectAndroidAppSettings
import java.io.File

@SuppressLint("JavascriptInterface")
@Composable
fun App(
    browserAppSettings: BrowserAppSettings,
) {
    val context = LocalContext.current
    val view = LocalView.current
    // Kept across recompositions so the result handler reads cameraUri from the same helper that
    // generated it.
    val uploadHelper = remember { mutableStateOf(UploadHelper()) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // initialize the application settings provider
    injectAndroidAppSettings(context)
    // initialize the initial app url
    MashBrowserManager.setDefaultStartUrl(browserAppSettings.appUrl)
    // prepare for result launcher and activity callback
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        // Handle Camera result or Gallery result (URI)
        var finalUri: Uri? = null

        if (result.resultCode == Activity.RESULT_OK) {
            // 1. Check for Gallery Result (a non-null data intent with a File URI)
            result.data?.data?.let { uri ->
                finalUri = uri
            }

            // 2. Handle Camera Result
            // The camera action writes the image to the file URI we provided, so we just confirm success
            if (finalUri == null) {
                // The data is in the cameraUri, which we pass to WebView
                finalUri = uploadHelper.value.cameraUri
            }

            // 3. Pass the final URI to the helper to send to the web view
            uploadHelper.value.handleImageCaptureResult(success = finalUri != null, uri = finalUri)

        } else {
            // User cancelled or failed
            uploadHelper.value.handleImageCaptureResult(success = false, uri = null)
        }
    }
    // pass the launcher to the helper and wire it up
    // Rebuilt only when context or launcher changes. The capture URI is generated on each chooser
    // launch, before the result handler reads it.
    val callback = remember(context, launcher) {
        ActivityChooserCallback {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    uploadHelper.value.generateCameraCaptureUri(context)
                )
            }
            val galleryIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            val chooser = Intent.createChooser(galleryIntent, "Select Image")
            // Adds the camera as an extra entry in the chooser, next to the gallery apps.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
            launcher.launch(chooser)
        }
    }
    uploadHelper.value.setActivityCallback(callback)
    // handle the audio and camera permissions
    val permissionsList: ArrayList<String> = ArrayList()
    // Only permissions not yet granted go into the request list.
    if(ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.RECORD_AUDIO)
    }
    if(ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) != PackageManager.PERMISSION_GRANTED) {
        permissionsList.add(Manifest.permission.CAMERA)
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        onResult = { isGranted ->
            scope.launch {
                // Compared with false because permissions that were already granted were not
                // requested, so the map returns null for them and no snackbar appears.
                if(isGranted[Manifest.permission.RECORD_AUDIO] == false) {
                    snackbarHostState.showSnackbar(browserAppSettings.labels.MIC_NOT_AUTHORIZED)
                }
                // showSnackbar suspends until dismissed, so this message follows the microphone
                // one.
                if(isGranted[Manifest.permission.CAMERA] == false) {
                    snackbarHostState.showSnackbar(browserAppSettings.labels.CAMERA_NOT_AUTHORIZED)
                }
            }
        }
    )
    // setup printing callback
    val printUrlCallback = remember(context) { PrintUrlCallback { url ->
        println("Printing $url")
        PdfPrintHelper.printPdfFromUrl(context, url)
    }}
    // Runs on every recomposition, but remember keeps it the same instance unless context changes.
    MashBrowserManager.setPrintUrlCallback(printUrlCallback)
    // set file download callback
    val downloadFileCallback = remember(context) { DownloadFileCallback { filename, data ->
        // keep only the last path segment so the file stays inside the cache directory
        val file = File(context.cacheDir, File(filename).name)
        // write data into file
        file.writeText(data)
        val fileUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        // Create ACTION_SEND intent
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            // Lets the receiving app read the content URI without storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Launch system share sheet
        context.startActivity(
            Intent.createChooser(
                intent,
                "Share file"
            )
        )
    }}
    MashBrowserManager.setFileDownloadCallback(downloadFileCallback)
    // on first run hide status bar and request permissions
    LaunchedEffect(Unit) {
        // The controller can be null here, and then the status bar stays visible.
        view.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        // Skips the request when every permission is already granted.
        if(permissionsList.size > 0) {
            permissionLauncher.launch(permissionsList.toTypedArray())
        }
    }
    MaterialTheme {
        // the browser state
        val state = remember { mutableStateOf(BrowserControl()) }
        // the clear cookies callback
        val clearCookiesCallback = remember {
            ClearCookiesAndNavigate {
                state.value.clearCookiesAndNavigate(it)
            }
        }
        MashBrowserManager.setClearCookiesAndNavigateCallback(clearCookiesCallback)
        // layout the browser and actions
        Scaffold(
            topBar = { BrowserTopBar(state.value, browserAppSettings) },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            content = { paddingValues ->
                appContent(uploadHelper, state, paddingValues)
            }
        )
    }
}
