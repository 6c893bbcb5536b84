package co.solvilix.android.threeds.errors

/**
 * An exception that is thrown when an invalid input occurs
 */
public data class InvalidInputException(val description: String,
                                        override val message: String = "Invalid input value because: $description",
                                        override val cause: Throwable = Throwable(message)) : Exception()
