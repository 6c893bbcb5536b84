/*
 * Contract for one-time SDK setup, initialization checks and session creation; the KDoc lists each
 * call's exception.
 */
package app.threeds

import android.content.Context

internal interface SdkManager {
    /**
     * @throws SDKAlreadyInitializedException
     */
    fun initialize(applicationContext: Context)

    /**
     * @throws SDKNotInitializedException
     */
    fun createSession(): ThreeDsSessionImpl

    /**
     * @throws SDKNotInitializedException
     */
    fun checkInitialized(applicationContext: Context)
}
