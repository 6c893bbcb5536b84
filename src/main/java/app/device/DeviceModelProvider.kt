/*
 * Reports the model, OS name, OS release and Bluetooth device name as four entries. The OS name
 * comes from reflecting over Build.VERSION_CODES: the first constant whose int value equals the
 * running SDK level supplies its name, and "NA" is used when none matches. The device name depends
 * on the adapter passed in and the BLUETOOTH permission.
 */
package app.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import app.auth.PermissionChecks
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Provide information regarding the device model and os used by the hardware.
 *
 */
class DeviceModelProvider(private val context: Context, private val bluetoothAdapter: BluetoothAdapter?) : DeviceDataSource {

    /**
     * For the OS name, fields whose getInt throws IllegalArgumentException read as null and never
     * match. On SDK level 30, for example, the matching constant is R, so "R" is reported.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl(
            "Device Model",
            "C002",
            Result.Success(Build.MODEL),
        ),
        DeviceDataImpl(
            "OS Name",
            "C003",
            Result.Success(
                // Name of the VERSION_CODES constant matching the running SDK level
                Build.VERSION_CODES::class.java.fields.firstOrNull { field ->
                    ReflectionFieldReader.readIntField(field, Build.VERSION_CODES::class) == SDK_INT
                }?.name
                    ?: "NA",
            ),
        ),
        DeviceDataImpl(
            "OS Version",
            "C004",
            Result.Success(Build.VERSION.RELEASE),
        ),
        DeviceDataImpl(
            "Device Name",
            "C009",
            when {
                // The null adapter is checked before the permission, so a device without Bluetooth
                // reports unsupported even when the permission is granted.
                bluetoothAdapter == null ->
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

                // Only the BLUETOOTH permission is checked here, whatever the platform level.
                PermissionChecks.hasPermission(context, Manifest.permission.BLUETOOTH) ->
                    Result.Success(bluetoothAdapter.name)

                else ->
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
            },
        ),
    )
}
