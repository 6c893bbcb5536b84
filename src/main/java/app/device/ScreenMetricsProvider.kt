package app.device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * Reports the screen resolution as "heightxwidth" in pixels, filled into the given metrics on
 * each call.
 */
class ScreenMetricsProvider(private val context: Context, private val displayMetrics: DisplayMetrics) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(displayMetrics)
        return listOf(
            DeviceDataImpl("Screen resolution", "C008",
                Result.Success("${displayMetrics.heightPixels}x${displayMetrics.widthPixels}"))
        )
    }
}
