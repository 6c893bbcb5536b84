/*
 * Checks the JSON that DeviceInfoAggregator builds from a device data source and a warning
 * provider. "DV" holds the version, "DD" the collected values, "DPNA" the codes of values not
 * available, and "SW" the warning ids; empty sections are left out. It also checks that
 * SdkAppIdManager keeps one id per preferences file.
 */
package co.solvilix.android.threeds.core

import android.content.Context
import app.device.DeviceDataCollector
import app.device.ExtendedDeviceDataSource
import co.solvilix.android.threeds.data.DeviceData
import integrity.IntegrityChecker
import integrity.Severity
import integrity.Warning
import integrity.WarningProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoAggregatorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun everyProviderLandsInEitherDdOrDpna() {
        val json = JSONObject(DeviceInfoAggregator(DeviceDataCollector(context, "app-id"), IntegrityChecker()).collectDeviceInformation())
        val dd = json.getJSONObject("DD")
        val dpna = json.getJSONObject("DPNA")
        assertEquals("1.4", json.getString("DV"))
        assertEquals("Android", dd.getString("C001"))
        assertEquals("app-id", dd.getString("C014"))
        // A value that cannot be read goes to DPNA under its own key, with a reason code in place
        // of the value.
        assertEquals("RE02", dpna.getString("A028"))
        assertTrue(dd.getString("A125").split(", ").contains(context.packageName))
        // No key may appear in both DD and DPNA; the total count below then shows that none is
        // missing.
        dd.keys().forEach { assertFalse(it, dpna.has(it)) }
        // C001..C015 and A001..A136, each in exactly one of the two
        assertEquals(15 + 136, dd.length() + dpna.length())
    }

    @Test
    fun swOnlyWhenAWarningExists() {
        val noData = object : ExtendedDeviceDataSource { override fun collect() = emptyList<DeviceData>() }
        fun info(vararg warnings: Warning) = JSONObject(DeviceInfoAggregator(noData, object : WarningProvider {
            override val warnings = warnings.toList()
        }).collectDeviceInformation())

        // With no data and no warnings, DD, DPNA and SW are all left out.
        assertEquals(listOf("DV"), info().keys().asSequence().toList())
        // SW lists only warning ids, not the description or severity.
        assertEquals("[\"SW03\"]", info(Warning("SW03", "emulator", Severity.High)).getJSONArray("SW").toString())
    }

    @Test
    fun sdkAppIdIsStableAcrossCalls() {
        val prefs = context.getSharedPreferences("ids", Context.MODE_PRIVATE)
        val id = SdkAppIdManager(prefs).sdkAppId
        assertEquals(id, SdkAppIdManager(prefs).sdkAppId)
        // A different preferences file yields a different id.
        assertNotEquals(id, SdkAppIdManager(context.getSharedPreferences("other", Context.MODE_PRIVATE)).sdkAppId)
    }
}
