/*
 * Reports a single fixed entry naming the platform as Android; it needs no context and has no
 * failure path.
 */
package app.device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class PlatformProvider : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Platform", "C001", Result.Success("Android"))
        )
    }
}
