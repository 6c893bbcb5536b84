/*
 * Reads the advertising identifier from Google Play Services and reports it as a single
 * device-data entry with identifier C007. The lookup runs inside runBlocking, so the caller's
 * thread waits for it. A null id, missing or repairable Play Services, an I/O error and an
 * illegal-state error all become the same PlatformVersionNotSupportedOrDeprecated failure, so
 * callers cannot tell these causes apart.
 */
package app.device

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import kotlinx.coroutines.runBlocking
import java.io.IOException

/**
 * Collector for the Advertising ID from Google Play Services.
 *
 * @property context Application context for accessing Google Play Services
 *
 */
class AdvertisingIdProvider(private val context: Context) : DeviceDataSource {

    override fun collect(): List<DeviceData> = runBlocking {
        val result: Result = try {
            // getAdvertisingIdInfo is a blocking call to Play Services, and the id it returns may
            // be null.
            val adId = AdvertisingIdClient.getAdvertisingIdInfo(context).id
            if (adId == null) {
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            } else {
                Result.Success(adId)
            }
        } catch (e: GooglePlayServicesNotAvailableException) {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        } catch (e: GooglePlayServicesRepairableException) {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        } catch (e: IOException) {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        } catch (e: IllegalStateException) {
            // getAdvertisingIdInfo throws IllegalStateException when it is called on the main
            // thread. Catching it here keeps collect from crashing in that case.
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }
        // The list always holds exactly one entry, whether the lookup succeeded or failed.
        listOf(
            DeviceDataImpl(
                "Advertising ID",
                "C007",
                result
            )
        )
    }
}
