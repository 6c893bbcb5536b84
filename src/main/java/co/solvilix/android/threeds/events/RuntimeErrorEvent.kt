package co.solvilix.android.threeds.events

/**
 * Indicates that a exception occurred.
 */
data class RuntimeErrorEvent(
    val errorCode: String = "999",
    val errorMessage: String = "Runtime Exception"
) : Exception()
