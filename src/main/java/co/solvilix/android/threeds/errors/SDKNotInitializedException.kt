package co.solvilix.android.threeds.errors

/**
 * An exception that is thrown if the SDK has not been initialized.
 */
public data class SDKNotInitializedException(override val message: String = "SDK not initialized",
                                             override val cause: Throwable = Throwable(message)) : Exception()
