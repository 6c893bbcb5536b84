/*
 * Reports the current external storage state string from Environment, queried on each collect call
 * and turned into a Result by toResult.
 */
package app.device

import android.os.Environment
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

class ExternalStorageProvider : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("External storage state", "A129", Environment.getExternalStorageState().toResult())
        )
    }
}
