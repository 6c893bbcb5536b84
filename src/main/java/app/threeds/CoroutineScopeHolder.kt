/*
 * Holds a coroutine scope running on Dispatchers.Default under its own Job.
 */
package app.threeds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class CoroutineScopeHolder {
    val scope = CoroutineScope(Job() + Dispatchers.Default)
}
