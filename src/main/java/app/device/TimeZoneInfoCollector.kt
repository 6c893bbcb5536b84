/*
 * Reports the default time zone's display name as one entry tagged C006. The entry is built fresh
 * on each collect call.
 */
package app.device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.util.TimeZone

class TimeZoneInfoCollector : DeviceDataSource {

    /**
     * With no arguments, displayName gives the long form in the default locale.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl(
            "Time zone",
            "C006",
            Result.Success(TimeZone.getDefault().displayName)
        )
    )
}
