package co.solvilix.android.threeds

import android.app.Activity
import android.content.Context
import app.auth.ThreeDSController
import app.threeds.SdkManager
import app.threeds.SdkManagerImpl
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import java.io.IOException
import java.security.GeneralSecurityException

class ThreeDS {
    private val activity: Activity
    private val applicationContext: Context
    private val transactionManager: ThreeDSController
    private val threeDsService: SdkManager

    constructor(activity: Activity) {
        this.activity = activity
        applicationContext = activity.applicationContext

        threeDsService = SdkManagerImpl()
        // The cast assumes the service is an SdkManagerImpl; it holds here because the line above
        // assigns one, and the controller is given the same instance this class uses.
        transactionManager = ThreeDSController(activity, threeDsService as SdkManagerImpl)
        initialize()
    }

    internal constructor(
        activity: Activity,
        transactionManager: ThreeDSController,
        threeDsService: SdkManager
    ) {
        this.activity = activity
        applicationContext = activity.applicationContext
        this.transactionManager = transactionManager
        this.threeDsService = threeDsService
        // Both constructors end by initializing the service, so every instance is initialized
        // against the application context before any public method runs.
        initialize()
    }

    private fun initialize() {
        // The application context is used rather than the activity, so the service does not keep
        // the activity alive.
        threeDsService.initialize(applicationContext)
    }

    /**
     * Starts a 3DS transaction and authenticates it with the given authorize URL.
     */
    @Throws(SDKNotInitializedException::class, IOException::class, GeneralSecurityException::class)
    fun authorizeTransaction(authorizeUrl: String) {
        // A transaction must be created before authentication can start on it.
        transactionManager.createTransaction()
        transactionManager.startAuthentication(authorizeUrl)
    }

    @Throws(SDKNotInitializedException::class)
    fun cleanup() {
        // Throws if the service was never initialized, before the controller is closed.
        threeDsService.checkInitialized(applicationContext)
        transactionManager.close()
    }

    /**
     * Specify a listener for ThreeDS2 event notifications
     */
    fun setThreeDSListener(listener: ThreeDSListener) {
        transactionManager.setListener(listener)
    }
}
