package co.solvilix.android.threeds.customization

import java.util.Locale

/**
 * The button types identified within the SDK:
 *
 * * `SUBMIT`
 * * `CONTINUE`
 * * `NEXT`
 * * `CANCEL`
 * * `RESEND`
 * * `OTHER` - any other button, keeping its own type string
 */
sealed class ButtonType(type: String) {
    object Submit : ButtonType(SUBMIT_BUTTON)
    object Continue : ButtonType(CONTINUE_BUTTON)
    object Next : ButtonType(NEXT_BUTTON)
    object Cancel : ButtonType(CANCEL_BUTTON)
    object Resend : ButtonType(RESEND_BUTTON)
    class Other(type: String) : ButtonType(type)

    /**
     * Predefined objects hold the constant strings below.
     */
    val type: String = type

    companion object {
        const val RESEND_BUTTON = "RESEND"
        const val SUBMIT_BUTTON = "SUBMIT"
        const val NEXT_BUTTON = "NEXT"
        const val CONTINUE_BUTTON = "CONTINUE"
        const val CANCEL_BUTTON = "CANCEL"

        /**
         * Matching ignores case, so "submit" returns Submit. It uses the root locale's
         * upper-casing, so the device language does not change the match.
         */
        fun buttonTypeOf(type: String): ButtonType {
            return when (type.toUpperCase(Locale.ROOT)) {
                RESEND_BUTTON -> Resend
                SUBMIT_BUTTON -> Submit
                NEXT_BUTTON -> Next
                CONTINUE_BUTTON -> Continue
                CANCEL_BUTTON -> Cancel
                else -> Other(type)
            }
        }
    }
}
