/*
 * Runs every device-data provider, flattens their entries into one list and sorts that list by
 * identifier string. The providers are constructed anew on each collect call, so state they fix at
 * construction, such as BluetoothInfoProvider's permission flag, reflects the moment of this call.
 * An exception thrown by any provider is not caught here and aborts the whole collection.
 */
package app.device

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.DisplayMetrics
import co.solvilix.android.threeds.data.DeviceData

/**
 * Collects device data from multiple device data providers, sorted by identifier.
 *
 * @property context Application context for system service access
 * @property sdkAppId Value passed to [SdkAppIdProvider]
 */
class DeviceDataCollector(private val context: Context, private val sdkAppId: String) : ExtendedDeviceDataSource {

    override fun collect(): List<DeviceData> {
        // Provider order in this list does not decide output order, since the sort reorders
        // everything. For example, A028 from the Wi-Fi provider lands before C002 from the model
        // provider. Equal identifiers keep provider order because sortedWith is stable.
        return listOf(
            DeviceModelProvider(context, bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()),
            PlatformProvider(),
            LocaleProvider(),
            TimeZoneInfoCollector(),
            ScreenMetricsProvider(context, DisplayMetrics()),
            IpAddressProvider(context),
            AdvertisingIdProvider(context),
            LocationProvider(context),
            AppPackageNameProvider(context),
            SdkAppIdProvider(sdkAppId),
            SdkVersionProvider(),
            TelephonyInfoCollector(context),
            WifiDataProvider(),
            BluetoothInfoProvider(context),
            VersionInfoProvider(),
            BuildInfoProvider(context),
            SecureSettingsProvider(context),
            GlobalSettingsProvider(context),
            SettingsDataCollector(context),
            PackageInfoProvider(context),
            ExternalStorageProvider(),
            DisplayMetricsProvider(context),
            StorageInfoCollector(),
        ).asSequence()
            .flatMap(ProviderInvoker)
            .sortedWith(DeviceDataIdentifierComparator())
            .toList()
    }
}
