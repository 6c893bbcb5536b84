/*
 * Builds a JSON string describing the device: a data-version field, collected items split by
 * whether each has data, and integrity warning ids. The source and the warning provider are each
 * read once, lazily, on the first collectDeviceInformation call. Later calls reuse those lists but
 * rebuild the JSON.
 */
package co.solvilix.android.threeds.core

import android.content.Context
import app.device.DeviceDataCollector
import app.device.ExtendedDeviceDataSource
import co.solvilix.android.threeds.data.hasData
import integrity.IntegrityChecker
import integrity.WarningProvider
import org.json.JSONArray
import org.json.JSONObject

internal class DeviceInfoAggregator(
    private val deviceDataSource: ExtendedDeviceDataSource,
    private val warningProvider: WarningProvider,
    private val dataVersion: String = "1.4"
) {
    /**
     * collect() runs on first use only, and both JSON getters below filter this same cached list.
     */
    private val deviceDataList by lazy {
        deviceDataSource.collect()
    }

    private val securityWarningList by lazy {
        warningProvider.warnings
    }

    /**
     * Holds the items without data, keyed by identifier. It is null when there are none, so the
     * DPNA key is left out. Duplicate identifiers overwrite each other, so the last one wins.
     */
    private val dpnaJson: JSONObject?
        get() = deviceDataList.filter { !it.hasData }.run {
            if (isNotEmpty()) JSONObject().apply {
                for (data in this@run) {
                    put(data.identifier, data.result.resultString)
                }
            } else null
        }

    private val deviceDataJson: JSONObject?
        get() = deviceDataList.filter { it.hasData }.run {
            if (isNotEmpty()) JSONObject().apply {
                for (data in this@run) {
                    put(data.identifier, data.result.resultString)
                }
            } else null
        }

    private val securityWarnings: JSONArray?
        get() = securityWarningList.run {
            // For example, warnings with ids A and B give ["A","B"], while an empty list gives
            // null and no SW key.
            if (isNotEmpty()) JSONArray(securityWarningList.map { it.id }) else null
        }

    constructor(context: Context) :
            this(DeviceDataCollector(context, SdkAppIdManager(context).sdkAppId), IntegrityChecker())

    fun collectDeviceInformation(): String = JSONObject().apply {
        // mandatory fields.
        put("DV", dataVersion)

        // optional device data field.
        deviceDataJson?.let {
            put("DD", it)
        }

        // optional device not available field.
        dpnaJson?.let {
            put("DPNA", it)
        }

        // optional security warning fields.
        securityWarnings?.let {
            put("SW", it)
        }
    }.toString()

}
