@file:JvmName("DeviceDataKt")

package co.solvilix.android.threeds.data

/**
 * Check if the device data can be retrieved
 */
val DeviceData.hasData: Boolean get() = result is Result.Success
