/*
 * Names each authentication outcome and, through @JsonValue, writes it as its one-letter
 * transStatus code, such as Y for AUTHENTICATED.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Outcome of the authentication (transStatus).
 */
enum class TransactionStatus(@JsonValue val value: String) {
    AUTHENTICATED("Y"),
    NOT_AUTHENTICATED("N"),
    NOT_PERFORMED("U"),
    ATTEMPTED("A"),
    CHALLENGE_REQUIRED("C"),
    REJECTED("R")
}
