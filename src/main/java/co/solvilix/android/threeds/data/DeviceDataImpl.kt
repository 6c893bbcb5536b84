package co.solvilix.android.threeds.data

/**
 * The default implementations for DeviceData interface.
 * The [DeviceData.parameter] and [DeviceData.identifier] are the parameters for retrieving the necessary components
 * The [DeviceData.result] is a [Result] containing a [String] if the components retrieved successfully,
 * otherwise a [Result] containing a [Throwable] will be returned
 */
data class DeviceDataImpl(
    val description: String,
    val tag: String,
    val readResult: Result
) : DeviceData {
    override val parameter get() = description
    override val identifier get() = tag
    override val result get() = readResult
}
