/*
 * Reports the host application's package name as a single entry that is always a Success, read
 * from the application context on each collect call.
 */
package app.device

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class AppPackageNameProvider(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "Application package name", "C013",
                Result.Success(context.applicationContext.packageName)
            )
        )
    }
}
