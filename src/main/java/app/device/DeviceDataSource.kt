package app.device

import co.solvilix.android.threeds.data.DeviceData

/**
 * Interface defining the contract for collecting device data.
 *
 * Implementations of this interface are responsible for gathering specific types of device information
 *
 */
interface DeviceDataSource {
    /**
     * Collects device data and returns it as a list of [DeviceData] objects.
     *
     * @return List of [DeviceData] objects containing the collected information
     */
    fun collect(): List<DeviceData>
}
