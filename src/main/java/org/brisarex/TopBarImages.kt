/*
 * Reads top-bar icon bitmaps from the APK's assets and draws the kebab menu icon. The icon's
 * content description "Menu" is what the tests use to find and click the menu button.
 */
package org.brisarex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import java.io.IOException

/**
 * Decodes a PNG from the app's assets; null when it can't be read, which hides its button.
 */
fun loadBitmap(context: Context, path: String): Bitmap? = try {
    // decodeStream can also return null for a file that opens but can't be decoded as an image.
    // That case gives null here as well, without an exception.
    context.assets.open(path).use { BitmapFactory.decodeStream(it) }
} catch (e: IOException) {
    null
}

@Composable
fun kebabIconContent(kebabIcon: Bitmap, imageSize: Modifier) {
    Image(
        bitmap = kebabIcon.asImageBitmap(),
        contentDescription = "Menu",
        modifier = imageSize
    )
}
