/*
 * Reports the SDK version from the default ThreeDSConfig as one entry that is always a Success,
 * reading it afresh on each collect call.
 */
package app.device

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class SdkVersionProvider : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("SDK version", "C015", Result.Success(ThreeDSConfig.default.sdkVersion))
        )
    }
}
