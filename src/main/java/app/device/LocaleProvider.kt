/*
 * Reports the first locale of the default locale list as language and country joined by a hyphen,
 * so en and US give en-US. It also reports how many locales the runtime makes available.
 */
package app.device

import androidx.core.os.LocaleListCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.util.Locale

class LocaleProvider : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Locale", "C005", LocaleListCompat.getDefault().get(0).let { Result.Success(it.language + "-" + it.country) }),
            DeviceDataImpl("Available locales", "A130", Result.Success(Locale.getAvailableLocales().size.toString()))
        )
    }
}
