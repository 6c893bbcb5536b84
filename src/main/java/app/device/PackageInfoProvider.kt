/*
 * Reports package-manager facts about the device and this app: safe mode, installed application
 * names, the installer of this package, and counts of system features and shared libraries. The
 * PackageManager is fetched once, when the provider is built, and reused by every collect call.
 * Installed names are joined with a comma and a space, so a.b and c.d give "a.b, c.d". An empty
 * application list is reported as a NullOrBlankValue failure rather than passed on.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class PackageInfoProvider(private val context: Context) : DeviceDataSource {
    private val packageManager: PackageManager = context.applicationContext.packageManager

    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Is whether safe mode", "A124", packageManager.isSafeMode.toString().toResult()),
            DeviceDataImpl("Installed applications", "A125",
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA).let {
                    // Entries with a null package name are dropped; if every one is null the
                    // joined string is empty and toResult decides the outcome.
                    if (it.isNotEmpty()) it.mapNotNull { applicationInfo -> applicationInfo.packageName }.joinToString().toResult()
                    else Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl("Installer package name", "A126", try {
                // Asks which package installed this app's own package. An IllegalArgumentException
                // from the package manager is caught and reported as NullOrBlankValue, while a
                // null answer is left to toResult.
                packageManager.getInstallerPackageName(context.applicationContext.packageName).toResult()
            } catch (e: IllegalArgumentException) {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }),
            DeviceDataImpl("System available features", "A127",
                packageManager.systemAvailableFeatures?.toList().orEmpty().let {
                    // Only the count is reported, so 120 features give "120". A null array is
                    // turned into an empty list by orEmpty and so becomes a failure.
                    if (it.isNotEmpty()) Result.Success(it.size.toString())
                    else Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl("System shared library names", "A128",
                packageManager.systemSharedLibraryNames?.toList().orEmpty().let {
                    // Follows the same rule as the feature count: it reports the number of names,
                    // or NullOrBlankValue when there are none.
                    if (it.isNotEmpty()) Result.Success(it.size.toString())
                    else Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            )
        )
    }

}
