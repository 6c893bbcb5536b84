package co.solvilix.android.threeds.data

/**
 * One device data parameter: its name, its EMVCo identifier (such as "C001") and the read outcome.
 */
interface DeviceData {
    val parameter: String
    val identifier: String
    /**
     * Wraps the read value, for example Result.Success("2400x1080") for C008.
     */
    val result: Result
}
