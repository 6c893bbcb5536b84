/*
 * Reports eleven Wi-Fi parameters, A028 to A038, each as a fixed
 * PlatformVersionNotSupportedOrDeprecated failure. Nothing is read from the device, so no context,
 * permission or system service is involved. The output is the same on every call and on every
 * platform level.
 */
package app.device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Provides the Wifi data parameters, each reported as unavailable (deprecated on the platform).
 */
class WifiDataProvider : DeviceDataSource {

    /**
     * Because every identifier still appears, the collector's sorted output holds A028 to A038
     * marked unavailable rather than leaving those identifiers out.
     */
    override fun collect(): List<DeviceData> {
        // The identifiers run consecutively in list order, which matches their string sort order,
        // so this block keeps its order after the collector's sort. A fresh list of fresh entries
        // is built on every call.
        return listOf(
            DeviceDataImpl(
                "Wifi - Mac Address",
                "A028",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "BSSID",
                "A029",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "SSID",
                "A030",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Network ID",
                "A031",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is 5GHz band supported",
                "A032",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is device to AP-RTT supported",
                "A033",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is enhanced power reporting supported",
                "A034",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is P2P supported",
                "A035",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is preferred network off load supported",
                "A036",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is scan always available",
                "A037",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
            DeviceDataImpl(
                "Is TDLS supported",
                "A038",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated),
            ),
        )
    }
}
