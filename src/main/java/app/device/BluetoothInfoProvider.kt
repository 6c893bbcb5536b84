/*
 * Reports three Bluetooth values as separate entries: the adapter hardware address (A039), the
 * bonded devices (A040) and whether the adapter is enabled (A041). The adapter is fetched lazily
 * and shared by all three reads. The permission flag, fixed at construction, gates every read.
 * Without the permission, each entry is a PermissionRequired failure and the adapter is never
 * fetched.
 */
package app.device

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import org.json.JSONObject

/**
 * Provide information regarding the Bluetooth status.
 *
 */
class BluetoothInfoProvider(private val context: Context) : DeviceDataSource {

    /**
     * Resolved on first access and then cached for the life of this instance. The adapter itself
     * may be null on hardware without Bluetooth, which each read handles with safe calls.
     */
    private val adapterLazy = lazy {
        (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * The permission is checked once, at construction. A grant or revoke after that is not seen by
     * later collect calls. From Android 12 the adapter reads need the connect permission.
     */
    private val hasBluetoothPermission: Boolean = ContextCompat.checkSelfPermission(context,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH) ==
        PackageManager.PERMISSION_GRANTED

    /**
     * The entries are built eagerly in the order A039, A040, A041. The adapter is touched during
     * this call only when the permission is held.
     */
    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl(
                "Hardware address",
                "A039",
                if (hasBluetoothPermission) {
                    adapterLazy.value.let { adapter ->
                        adapter?.address.toResult()
                    }
                } else {
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
                },
            ),
            DeviceDataImpl(
                "Bonded devices",
                "A040",
                if (hasBluetoothPermission) {
                    // Each bonded device becomes a JSONObject, and List.toString joins them as
                    // "[{...}, {...}]". For example, one device gives
                    // [{"name":"Car","address":"..."}]. A null adapter, a null set or an empty set
                    // all fall through to NullOrBlankValue.
                    adapterLazy.value
                        ?.bondedDevices
                        ?.takeIf { it.isNotEmpty() }
                        ?.map { device ->
                            JSONObject().apply {
                                // JSONObject.put with a null value removes the key, so a device
                                // with no name yields an object that holds only its address.
                                put("name", device.name)
                                put("address", device.address)
                            }
                        }
                        ?.toString()
                        ?.let { Result.Success(it) }
                        ?: Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                } else {
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
                },
            ),
            DeviceDataImpl(
                "Is enabled",
                "A041",
                if (hasBluetoothPermission) {
                    // A null adapter gives null, which toResult maps to a failure.
                    adapterLazy.value.let { adapter ->
                        adapter?.isEnabled?.toString().toResult()
                    }
                } else {
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
                },
            ),
        )
}
