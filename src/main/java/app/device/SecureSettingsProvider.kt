/*
 * Reads a fixed set of Settings.Secure values through getSecureSetting and returns each one as a
 * labelled entry, in the order listed. Some entries are gated on the platform version. On newer
 * releases they are reported as PlatformVersionNotSupportedOrDeprecated without a read, and the
 * location mode entry switches to asking the location manager instead. One entry is never read and
 * is always a failure.
 */
package app.device

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class SecureSettingsProvider(private val context: Context) : DeviceDataSource {

    override fun collect(): List<DeviceData> {
        // The first entry is read by a raw key string rather than a Settings.Secure constant.
        // Speak password and non market apps are read only below O. Location mode is read from
        // settings below P, and from LocationManager.isLocationEnabled as the text true or false
        // from P on, so the form of its value depends on the version. Codes A070 and A072 are
        // filled by GlobalSettingsProvider.
        return listOf(
            DeviceDataImpl("Accessibility display inversion enabled", "A065", getSecureSetting("accessibility_display_inversion_enabled")),
            DeviceDataImpl("Accessibility enabled", "A066", getSecureSetting(Settings.Secure.ACCESSIBILITY_ENABLED)),
            DeviceDataImpl("Accessibility speak password", "A067",
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) getSecureSetting(Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD)
                else Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            ),
            DeviceDataImpl("Allowed geolocation origins", "A068", getSecureSetting(Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS)),
            DeviceDataImpl("Android ID", "A069", getSecureSetting(Settings.Secure.ANDROID_ID)),
            DeviceDataImpl("Default input method", "A071", getSecureSetting(Settings.Secure.DEFAULT_INPUT_METHOD)),
            DeviceDataImpl("Enabled accessibility services", "A073", getSecureSetting(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)),
            DeviceDataImpl("Enabled input methods", "A074", getSecureSetting(Settings.Secure.ENABLED_INPUT_METHODS)),
            DeviceDataImpl("Input method selector visibility", "A075", getSecureSetting(Settings.Secure.INPUT_METHOD_SELECTOR_VISIBILITY)),
            DeviceDataImpl("Install non market apps", "A076",
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) getSecureSetting(Settings.Secure.INSTALL_NON_MARKET_APPS)
                else Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            ),
            DeviceDataImpl("Location mode", "A077",
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) getSecureSetting(Settings.Secure.LOCATION_MODE)
                else (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled.toString().toResult()
            ),
            DeviceDataImpl("Skip first use hints", "A078", getSecureSetting(Settings.Secure.SKIP_FIRST_USE_HINTS)),
            DeviceDataImpl("System property setting version", "A079",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            ),
            DeviceDataImpl("TTS default pitch", "A080", getSecureSetting(Settings.Secure.TTS_DEFAULT_PITCH)),
            DeviceDataImpl("TTS default rate", "A081", getSecureSetting(Settings.Secure.TTS_DEFAULT_RATE)),
            DeviceDataImpl("TTS default synth", "A082", getSecureSetting(Settings.Secure.TTS_DEFAULT_SYNTH)),
            DeviceDataImpl("TTS enabled plugins", "A083", getSecureSetting(Settings.Secure.TTS_ENABLED_PLUGINS))
        )
    }

    /**
     * Settings.Secure.getString returns null for an unknown key, and toResult alone decides how
     * that null is reported. Reads here use the application context's resolver, while the location
     * branch for P and later uses the context passed in.
     */
    private fun getSecureSetting(key: String): Result {
        return Settings.Secure.getString(context.applicationContext.contentResolver, key).toResult()
    }
}
