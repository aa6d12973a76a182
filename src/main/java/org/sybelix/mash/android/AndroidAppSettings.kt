/*
 * Opens an encrypted shared-preferences store protected by an AES-256-GCM master key. If opening
 * fails, it deletes the store and creates it again. It then hands the store to MashBrowserManager,
 * wrapped as a multiplatform Settings object.
 */
package org.sybelix.mash.android

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.russhwolf.settings.SharedPreferencesSettings
import org.sybelix.MashBrowserManager

fun injectAndroidAppSettings(context: Context) {
    val masterKeyAlias = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    val settings = try {
        EncryptedSharedPreferences.create(
            context,
            "secret_shared_prefs",
            masterKeyAlias,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        // If the existing preferences can't be loaded, reset them and create them again.
        Log.e("AppSettings", "Failed to load encrypted settings, resetting", e)
        // Deleting the file first means the retry starts empty, so every stored value is lost. If
        // the second create also throws, the exception propagates to the caller.
        context.deleteSharedPreferences("secret_shared_prefs")
        EncryptedSharedPreferences.create(
            context,
            "secret_shared_prefs",
            masterKeyAlias,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // Wrapping the preferences lets shared code read and write them through the Settings
    // interface.
    MashBrowserManager.setSettings(SharedPreferencesSettings(settings))
}
