/*
 * Builds a SharedPreferences store named "3ds-preferences". Its keys are encrypted with AES256-SIV
 * and its values with AES256-GCM, both under an AES256-GCM master key kept by the Android
 * keystore.
 */
package app.channel

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPrefsFactory(val context: Context) {
  fun createPreferences(): SharedPreferences {
    val masterKey = MasterKey.Builder(context)
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build()
    return EncryptedSharedPreferences.create(
      context,
      "3ds-preferences",
      masterKey,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
  }
}
