/*
 * Reports the SDK app id given at construction as one entry. Any non-null id, whatever its
 * content, is passed on unchanged as Success, and a null id becomes a NullOrBlankValue failure.
 */
package app.device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class SdkAppIdProvider(private val sdkAppId: String?) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        val result = sdkAppId?.let { Result.Success(it) }
            ?: Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        return listOf(DeviceDataImpl("SDK App ID", "C014", result))
    }
}
