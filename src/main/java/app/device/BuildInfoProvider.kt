/*
 * Turns the static fields of android.os.Build into eighteen entries, A042 through A059, read
 * afresh on each collect call. Most values go straight to toResult. The ABI arrays are joined with
 * ", " and the build time is rendered through Date. The serial goes through getBuildSerialValue,
 * which picks its source by platform level and permission.
 */
package app.device

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.content.PermissionChecker
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.util.Date

/**
 * Provides information regarding the system/OS build version.
 *
 * This collector gathers hardware and system information from Android's Build class,
 * including identifiers, manufacturer details, version information, and system capabilities.
 *
 */
class BuildInfoProvider(private val context: Context) : DeviceDataSource {

    /**
     * Nothing here is cached. Every call rebuilds the list and rereads Build, including the serial
     * permission check.
     */
    override fun collect(): List<DeviceData> {
        // ABI arrays are joined with ", ", so ["arm64-v8a", "armeabi-v7a"] becomes "arm64-v8a,
        // armeabi-v7a", and an empty array becomes an empty string. Build.TIME is epoch
        // milliseconds, which Date.toString formats in the device's default time zone, so the same
        // build can give different text in different zones.
        return listOf(
            DeviceDataImpl(
                "Board",
                "A042",
                Build.BOARD.toResult()),
            DeviceDataImpl(
                "Bootloader",
                "A043",
                Build.BOOTLOADER.toResult()),
            DeviceDataImpl(
                "Brand",
                "A044",
                Build.BRAND.toResult()),
            DeviceDataImpl(
                "Device",
                "A045",
                Build.DEVICE.toResult()),
            DeviceDataImpl(
                "Display",
                "A046",
                Build.DISPLAY.toResult()),
            DeviceDataImpl(
                "Fingerprint",
                "A047",
                Build.FINGERPRINT.toResult()),
            DeviceDataImpl(
                "Hardware",
                "A048",
                Build.HARDWARE.toResult()),
            DeviceDataImpl(
                "ID",
                "A049",
                Build.ID.toResult()),
            DeviceDataImpl(
                "Manufacturer",
                "A050",
                Build.MANUFACTURER.toResult()),
            DeviceDataImpl(
                "Product name",
                "A051",
                Build.PRODUCT.toResult()),
            DeviceDataImpl(
                "Radio version",
                "A052",
                Build.getRadioVersion().toResult()),
            DeviceDataImpl(
                "Serial",
                "A053",
                getBuildSerialValue()),
            DeviceDataImpl(
                "Supported 32 bit ABIS",
                "A054",
                Build.SUPPORTED_32_BIT_ABIS.joinToString().toResult()),
            DeviceDataImpl(
                "Supported 64 bit ABIS",
                "A055",
                Build.SUPPORTED_64_BIT_ABIS.joinToString().toResult()),
            DeviceDataImpl(
                "Tags",
                "A056",
                Build.TAGS.toResult()),
            DeviceDataImpl(
                "Build time",
                "A057",
                Date(Build.TIME).toString().toResult()),
            DeviceDataImpl(
                "Type of build",
                "A058",
                Build.TYPE.toResult()),
            DeviceDataImpl(
                "User",
                "A059",
                Build.USER.toResult()),
        )
    }

    /**
     * Gets the build serial value with proper permission handling.
     */
    private fun getBuildSerialValue(): Result {
        // From O onward the serial comes from Build.getSerial instead of the deprecated SERIAL
        // field, and that call is gated on READ_PHONE_STATE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The permission is checked before the call. A denied permission and a thrown
            // SecurityException both end as NullOrBlankValue, not PermissionRequired.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PermissionChecker.PERMISSION_GRANTED
            ) {
                try {
                    // Even with READ_PHONE_STATE granted, getSerial can throw SecurityException
                    // where the platform demands more privileged access. The catch turns that into
                    // a failure entry instead of aborting the whole collect.
                    Build.getSerial().toResult()
                } catch (e: SecurityException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            } else {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        } else {
            // Below O the serial is a plain field.
            @Suppress("DEPRECATION")
            Build.SERIAL.toResult()
        }
    }
}
