package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Why a challenge was cancelled (challengeCancel of the CReq).
 */
enum class ChallengeCancelSource(@JsonValue val value: String) {
    CARDHOLDER_CANCEL("01")
}
