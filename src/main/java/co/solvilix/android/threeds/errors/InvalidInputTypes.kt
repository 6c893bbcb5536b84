package co.solvilix.android.threeds.errors

/**
 * Reasons an input is refused; [message] becomes the description of an [InvalidInputException].
 */
sealed class InvalidInputTypes(val message: String) {
    /**
     * The message is the whole reason text handed to InvalidInputException.
     */
    object Duplicate : InvalidInputTypes("the parameter already exists.")
}
