/*
 * Keeps a per-install app id in preferences created by EncryptedPrefsFactory.
 */
package co.solvilix.android.threeds.core

import android.content.Context
import android.content.SharedPreferences
import app.channel.EncryptedPrefsFactory
import java.util.UUID

internal class SdkAppIdManager(private val preferences: SharedPreferences) {
    constructor(context: Context) : this(EncryptedPrefsFactory(context).createPreferences())

    val sdkAppId: String
        get() = preferences.getString(SDK_APP_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(SDK_APP_ID, it).apply()
        }

    companion object {
        private const val SDK_APP_ID = "co.solvilix.android.threeds.sdk_app_id"
    }
}
