/*
 * Reports one figure, the total size in bytes of the external storage volume, as a single entry
 * tagged A136. The figure is measured anew on each collect call.
 */
package app.device

import android.os.Environment
import android.os.StatFs
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class StorageInfoCollector : DeviceDataSource {

    /**
     * The suppression covers the deprecated getExternalStorageDirectory. The Long from totalBytes
     * is turned into decimal text, so 64000000000 becomes "64000000000". It is wrapped straight in
     * Success rather than passed through toResult.
     */
    @Suppress("DEPRECATION")
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl(
            description = "Total bytes",
            tag = "A136",
            readResult = Result.Success(
                StatFs(Environment.getExternalStorageDirectory().path)
                    .totalBytes
                    .toString()
            )
        )
    )
}
