/*
 * Provides three device checks read from local state: a debugger flag from android.os.Debug, an
 * emulator guess from Build property strings, and a root guess from an su file in fixed
 * directories. Each check is evaluated again on every call.
 */
package integrity

import android.os.Build
import android.os.Debug
import java.io.File

// --- Debugger check ---
fun isDebuggerAttached(): Boolean = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

// --- Emulator Detection ---
fun isEmulator(): Boolean {
    // One match is enough, so a FINGERPRINT starting with "generic" alone returns true.
    return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MODEL.contains("Android SDK built for arm") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT
}

// --- Jailbreak / Root Detection: looks for an "su" binary in common locations ---
fun isRooted(): Boolean {
    val paths = listOf(
        "/sbin/", "/system/bin/", "/system/xbin/",
        "/data/local/xbin/", "/data/local/bin/",
        "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"
    )
    // Every path ends with a slash, so appending "su" gives a full path such as /system/bin/su.
    return paths.any { File(it + "su").exists() }
}
