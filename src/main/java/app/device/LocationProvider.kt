/*
 * Reports latitude and longitude as two entries built from one pair of Results, so both succeed or
 * fail together. Reading requires both coarse and fine location permission. The location manager
 * is created lazily, so without permission it is never requested.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class LocationProvider(private val context: Context): DeviceDataSource {
    private val locationManager: LocationManager by lazy { context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    override fun collect(): List<DeviceData> {
        // Both permissions must be granted; holding only coarse location still yields
        // PermissionRequired for both values.
        val (latitude, longitude) = if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Only the network provider's cached fix is used, so no new fix is requested. A
            // missing fix gives PlatformVersionNotSupportedOrDeprecated for both coordinates.
            val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location==null)
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated) to Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            else
                Result.Success(location.latitude.toString()) to Result.Success(location.longitude.toString())
        } else
            Result.Failure(DataParameterUnavailability.PermissionRequired) to Result.Failure(DataParameterUnavailability.PermissionRequired)
        return listOf(
            DeviceDataImpl("Latitude", "C011", latitude),
            DeviceDataImpl("Longitude", "C012", longitude)
        )
    }
}
