/*
 * Tracks one-time SDK initialization and hands out sessions bound to the stored application
 * context. Creating a session requires a completed initialize.
 */
package app.threeds

import android.content.Context
import co.solvilix.android.threeds.errors.SDKAlreadyInitializedException
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import integrity.IntegrityChecker

internal class SdkManagerImpl : SdkManager {
    private lateinit var applicationContext: Context

    private var initialized = false

    override fun createSession(): ThreeDsSessionImpl {
        if (!initialized) {
            throw SDKNotInitializedException()
        }
        return ThreeDsSessionImpl(applicationContext)
    }

    override fun initialize(applicationContext: Context) {
        // This check runs before the context is assigned, so a second call throws without
        // replacing it. initialized flips only after IntegrityChecker is constructed without
        // throwing.
        checkAlreadyInitialized()
        this.applicationContext = applicationContext

        // check security threats.
        IntegrityChecker()
        initialized = true
    }

    override fun checkInitialized(applicationContext: Context) {
        if (!initialized) {
            throw SDKNotInitializedException()
        }
    }

    private fun checkAlreadyInitialized() {
        if (initialized) {
            throw SDKAlreadyInitializedException()
        }
    }
}
