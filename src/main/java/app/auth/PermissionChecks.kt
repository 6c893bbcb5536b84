package app.auth

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Tells whether the app holds a runtime permission.
 */
object PermissionChecks {
    /**
     * True only for PERMISSION_GRANTED; any other result gives false.
     */
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Both names refer to the same object.
 */
typealias Permissions = PermissionChecks
