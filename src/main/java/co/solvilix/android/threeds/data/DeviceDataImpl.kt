package co.solvilix.android.threeds.data

/**
 * The default implementations for DeviceData interface.
 * The [DeviceData.parameter] and [DeviceData.identifier] are the parameters for retrieving the necessary components
 * The [DeviceData.result] is a [Result] containing a [String] if the components retrieved successfully,
 * otherwise a [Result] containing a [Throwable] will be returned
 */
data class DeviceDataImpl(
    override val parameter: String,
    override val identifier: String,
    override val result: Result
) : DeviceData
