/*
 * Reports one IP address entry, but only when both the INTERNET and ACCESS_NETWORK_STATE
 * permissions are held. Otherwise the same label and code carry a PermissionRequired failure. With
 * permission, the first non-loopback address found is formatted and reported as Success.
 */
package app.device

import android.content.Context
import app.auth.Permissions
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class IpAddressProvider(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return if (Permissions.hasPermission(context, "android.permission.INTERNET") && Permissions.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            listOf(
                DeviceDataImpl(
                    "IP Address", "C010",
                    Result.Success(format(getLocalIpAddress()))
                )
            )
        } else {
            listOf(
                DeviceDataImpl(
                    "IP Address", "C010",
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
                )
            )
        }
    }

    private fun getLocalIpAddress(): String {
        Collections.list(NetworkInterface.getNetworkInterfaces()).forEach { networkInterface ->
            Collections.list(networkInterface.inetAddresses).filterNot { it.isLoopbackAddress }.forEach {
                return it.hostAddress
            }
        }
        // Reached only when every address is loopback or there are none; collect still wraps this
        // text as Success.
        return "n/a"
    }

    // IPv6 addresses lose their zone index and are upper-cased
    private fun format(address: String) = if (address.contains(":")) {
        val delimiter = address.indexOf("%")
        if (delimiter >= 0) address.substring(0, delimiter).uppercase(Locale.getDefault())
        else address.uppercase(Locale.getDefault())
    } else address
}
