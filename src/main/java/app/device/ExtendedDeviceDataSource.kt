package app.device

/**
 * Device data source sub-type, implemented by [DeviceDataCollector].
 */
interface ExtendedDeviceDataSource : DeviceDataSource
