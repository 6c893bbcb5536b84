/*
 * Reads a fixed set of Android system settings and turns each one into a tagged device data entry.
 * collect builds every entry at once, in the order written, with tags running from A099 to A123.
 * Each value comes from readSystemSetting, which queries the settings provider through the
 * application context's content resolver. Nothing is cached, so every call to collect reads the
 * current values again. Only the DTMF tone type entry depends on the platform version: on older
 * releases it gets a failure result instead of a read.
 */
package app.device

import android.content.Context
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * The Context is kept only so that its application context can be reached on each read. No setting
 * value is stored between calls.
 */
class SettingsDataCollector(val context: Context) : DeviceDataSource {

    /**
     * The list always has 25 entries, A099 through A123, and no entry is dropped. All reads run
     * while the array is built and before toList copies it into a List. On API 23 and above that
     * means 25 provider queries; below API 23 it means 24, because A103 is skipped.
     */
    override fun collect(): List<DeviceData> = arrayOf(
        DeviceDataImpl(
            description = "Accelerometer rotation",
            tag = "A099",
            readResult = readSystemSetting(Settings.System.ACCELEROMETER_ROTATION)
        ),
        DeviceDataImpl(
            description = "Bluetooth discoverability",
            tag = "A100",
            readResult = readSystemSetting(Settings.System.BLUETOOTH_DISCOVERABILITY)
        ),
        DeviceDataImpl(
            description = "Bluetooth discoverability timeout",
            tag = "A101",
            readResult = readSystemSetting(Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT)
        ),
        DeviceDataImpl(
            description = "Date format",
            tag = "A102",
            readResult = readSystemSetting(Settings.System.DATE_FORMAT)
        ),
        DeviceDataImpl(
            description = "DTMF tone type when dialing",
            tag = "A103",
            readResult =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // DTMF_TONE_TYPE_WHEN_DIALING was added in API 23 (M). The key is therefore only
                // read when SDK_INT is at least M.
                readSystemSetting(Settings.System.DTMF_TONE_TYPE_WHEN_DIALING)
            } else {
                // On older platforms the entry is still created with tag A103, so the list keeps
                // the same length and tag order on every version. It carries a failure reason
                // instead of a value.
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            }
        ),
        DeviceDataImpl(
            description = "DTMF tone when dialing",
            tag = "A104",
            readResult = readSystemSetting(Settings.System.DTMF_TONE_WHEN_DIALING)
        ),
        DeviceDataImpl(
            description = "End button behavior",
            tag = "A105",
            readResult = readSystemSetting(Settings.System.END_BUTTON_BEHAVIOR)
        ),
        DeviceDataImpl(
            description = "Font scale",
            tag = "A106",
            readResult = readSystemSetting(Settings.System.FONT_SCALE)
        ),
        DeviceDataImpl(
            description = "Haptic feedback enabled",
            tag = "A107",
            readResult = readSystemSetting(Settings.System.HAPTIC_FEEDBACK_ENABLED)
        ),
        DeviceDataImpl(
            description = "Mode ringer streams affected",
            tag = "A108",
            readResult = readSystemSetting(Settings.System.MODE_RINGER_STREAMS_AFFECTED)
        ),
        DeviceDataImpl(
            description = "Notification sound",
            tag = "A109",
            readResult = readSystemSetting(Settings.System.NOTIFICATION_SOUND)
        ),
        DeviceDataImpl(
            description = "Mute streams affected",
            tag = "A110",
            readResult = readSystemSetting(Settings.System.MUTE_STREAMS_AFFECTED)
        ),
        DeviceDataImpl(
            description = "Ringtone",
            tag = "A111",
            readResult = readSystemSetting(Settings.System.RINGTONE)
        ),
        DeviceDataImpl(
            description = "Screen brightness",
            tag = "A112",
            readResult = readSystemSetting(Settings.System.SCREEN_BRIGHTNESS)
        ),
        DeviceDataImpl(
            description = "Screen brightness mode",
            tag = "A113",
            readResult = readSystemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE)
        ),
        DeviceDataImpl(
            description = "Screen off timeout",
            tag = "A114",
            readResult = readSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT)
        ),
        DeviceDataImpl(
            description = "Sound effect enabled",
            tag = "A115",
            readResult = readSystemSetting(Settings.System.SOUND_EFFECTS_ENABLED)
        ),
        DeviceDataImpl(
            description = "Text auto caps",
            tag = "A116",
            readResult = readSystemSetting(Settings.System.TEXT_AUTO_CAPS)
        ),
        DeviceDataImpl(
            description = "Text auto punctuate",
            tag = "A117",
            readResult = readSystemSetting(Settings.System.TEXT_AUTO_PUNCTUATE)
        ),
        DeviceDataImpl(
            description = "Text auto replace",
            tag = "A118",
            readResult = readSystemSetting(Settings.System.TEXT_AUTO_REPLACE)
        ),
        DeviceDataImpl(
            description = "Text show password",
            tag = "A119",
            readResult = readSystemSetting(Settings.System.TEXT_SHOW_PASSWORD)
        ),
        DeviceDataImpl(
            description = "Display time hour format",
            tag = "A120",
            readResult = readSystemSetting(Settings.System.TIME_12_24)
        ),
        DeviceDataImpl(
            description = "User rotation",
            tag = "A121",
            readResult = readSystemSetting(Settings.System.USER_ROTATION)
        ),
        DeviceDataImpl(
            description = "Vibrate on",
            tag = "A122",
            readResult = readSystemSetting(Settings.System.VIBRATE_ON)
        ),
        DeviceDataImpl(
            description = "Vibrate when ringing",
            tag = "A123",
            readResult = readSystemSetting(Settings.System.VIBRATE_WHEN_RINGING)
        )
    )
        .toList()

    /**
     * Settings.System.getString returns the stored value as text, or null when the key is absent.
     * That nullable String goes to toResult unchanged. Any key string can be passed, and every
     * call is a fresh query through the application context's content resolver.
     */
    fun readSystemSetting(key: String): Result =
        Settings.System
            .getString(context.applicationContext.contentResolver, key)
            .toResult()
}
