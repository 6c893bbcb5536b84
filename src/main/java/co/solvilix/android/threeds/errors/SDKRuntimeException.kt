package co.solvilix.android.threeds.errors

/**
 * An exception thrown when the SDK fails at run time (I/O, crypto, unexpected answers).
 */
public data class SDKRuntimeException(override val message: String,
                                      override val cause: Throwable? = null) : RuntimeException()
