/*
 * Reports five display density values as strings. All five come from one DisplayMetrics snapshot
 * that is filled in on first use and then reused by every later collect call on the same instance.
 */
package app.device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class DisplayMetricsProvider(private val context: Context) : DeviceDataSource {
    /**
     * This is lazy, so the window service is queried only when collect first runs. A later display
     * change does not alter the cached values.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val result = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(result)
        result
    }

    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Density", "A131", Result.Success(displayMetrics.density.toString())),
            DeviceDataImpl("Density DPI", "A132", Result.Success(displayMetrics.densityDpi.toString())),
            DeviceDataImpl("Scale density", "A133", Result.Success(displayMetrics.scaledDensity.toString())),
            DeviceDataImpl("XDPI", "A134", Result.Success(displayMetrics.xdpi.toString())),
            DeviceDataImpl("YDPI", "A135", Result.Success(displayMetrics.ydpi.toString()))
        )
    }

}
