package app.device

import co.solvilix.android.threeds.data.DeviceData

/**
 * Function that invokes a DeviceDataSource to collect its data.
 *
 */
object ProviderInvoker : (DeviceDataSource) -> List<DeviceData> {

    /**
     * The invoker exists to be passed to flatMap and does nothing beyond calling collect.
     */
    override fun invoke(source: DeviceDataSource): List<DeviceData> = source.collect()
}
