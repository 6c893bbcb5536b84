/*
 * Reads a fixed set of device-wide Settings.Global values and returns each one as a labelled
 * entry, in the order listed. Every value goes through getSetting, which reads the raw string
 * through the application context's content resolver and lets toResult turn it, null or not, into
 * a Result. One entry depends on the platform version and is reported as unavailable, without any
 * read, on newer releases.
 */
package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class GlobalSettingsProvider(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        // The list is built eagerly, so every setting is read on each collect call. From API level
        // O upward, the Wifi networks notification entry is never read and is reported as
        // PlatformVersionNotSupportedOrDeprecated; below O it is read like the others.
        return listOf(
            DeviceDataImpl("Data roaming", "A070", getSetting(Settings.Global.DATA_ROAMING)),
            DeviceDataImpl("Device provisioned", "A072", getSetting(Settings.Global.DEVICE_PROVISIONED)),
            DeviceDataImpl("ADB enabled", "A084", getSetting(Settings.Global.ADB_ENABLED)),
            DeviceDataImpl("Airplane mode radios", "A085", getSetting(Settings.Global.AIRPLANE_MODE_RADIOS)),
            DeviceDataImpl("Always finish activities", "A086", getSetting(Settings.Global.ALWAYS_FINISH_ACTIVITIES)),
            DeviceDataImpl("Animator duration scale", "A087", getSetting(Settings.Global.ANIMATOR_DURATION_SCALE)),
            DeviceDataImpl("Auto time", "A088", getSetting(Settings.Global.AUTO_TIME)),
            DeviceDataImpl("Auto time zone", "A089", getSetting(Settings.Global.AUTO_TIME_ZONE)),
            DeviceDataImpl("Development settings enabled", "A090", getSetting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED)),
            DeviceDataImpl("HTTP proxy", "A091", getSetting(Settings.Global.HTTP_PROXY)),
            DeviceDataImpl("Network preference", "A092", getSetting(Settings.Global.NETWORK_PREFERENCE)),
            DeviceDataImpl("Stay on while pluggedIn", "A093", getSetting(Settings.Global.STAY_ON_WHILE_PLUGGED_IN)),
            DeviceDataImpl("Transition animation scale", "A094", getSetting(Settings.Global.TRANSITION_ANIMATION_SCALE)),
            DeviceDataImpl("USB mass storage enabled", "A095", getSetting(Settings.Global.USB_MASS_STORAGE_ENABLED)),
            DeviceDataImpl("Use Google Mail", "A096", getSetting(Settings.Global.USE_GOOGLE_MAIL)),
            DeviceDataImpl("Wait for debugger", "A097", getSetting(Settings.Global.WAIT_FOR_DEBUGGER)),
            DeviceDataImpl("Wifi networks available notification on", "A098",
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) getSetting(Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON)
                else Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            )
        )
    }

    /**
     * Settings.Global.getString returns null for a key the platform does not hold, and toResult
     * alone decides how that null is reported.
     */
    private fun getSetting(key: String): Result {
        return Settings.Global.getString(context.applicationContext.contentResolver, key).toResult()
    }
}
