/*
 * Reports five OS version values, A060 to A064, all as strings. The preview SDK and security patch
 * fields are read only from Android M onward. Below that level they report
 * PlatformVersionNotSupportedOrDeprecated without touching the fields.
 */
package app.device

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Provide information regarding the system/OS version.
 *
 */
class VersionInfoProvider : DeviceDataSource {

    override fun collect(): List<DeviceData> {
        // Numbers are converted to strings before toResult, so SDK level 33 is reported as "33".
        return listOf(
            DeviceDataImpl(
                "Codename",
                "A060",
                Build.VERSION.CODENAME.toResult()
            ),
            DeviceDataImpl(
                "Incremental",
                "A061",
                Build.VERSION.INCREMENTAL.toResult()
            ),
            DeviceDataImpl(
                "Preview SDK",
                "A062",
                if (SDK_INT >= Build.VERSION_CODES.M) {
                    // PREVIEW_SDK_INT is 0 on release builds, so a normal device reports "0" here
                    // rather than a failure.
                    Build.VERSION.PREVIEW_SDK_INT.toString().toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                },
            ),
            DeviceDataImpl(
                "SDK int",
                "A063",
                SDK_INT.toString().toResult()
            ),
            DeviceDataImpl(
                "Security patch",
                "A064",
                if (SDK_INT >= Build.VERSION_CODES.M) {
                    // SECURITY_PATCH is passed to toResult as the platform gives it, with no
                    // parsing or reformatting.
                    Build.VERSION.SECURITY_PATCH.toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                },
            ),
        )
    }
}
