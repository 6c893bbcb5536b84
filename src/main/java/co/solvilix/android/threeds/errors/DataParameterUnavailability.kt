package co.solvilix.android.threeds.errors

/**
 * Why a device data parameter could not be read; [code] is the EMVCo reason written under "DPNA".
 */
sealed class DataParameterUnavailability(val code: String) {
    /**
     * Singletons, so compare with == or is. The code string is what gets written.
     */
    object PlatformVersionNotSupportedOrDeprecated : DataParameterUnavailability("RE02")
    object PermissionRequired : DataParameterUnavailability("RE03")
    object NullOrBlankValue : DataParameterUnavailability("RE04")
}
