package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Asks the ACS to resend the challenge information code (resendChallenge of the CReq).
 */
enum class ResendChallenge(@JsonValue val value: String) {
    /**
     * A single value. The flow test expects resendChallenge Y after resend is tapped.
     */
    RESEND("Y")
}
