package co.solvilix.android.threeds.errors

/**
 * An exception that is thrown if the SDK has already been initialized.
 */
public data class SDKAlreadyInitializedException(override val message: String = "SDK is already initialized",
                                                 override val cause: Throwable = Throwable(message)) : Exception()
