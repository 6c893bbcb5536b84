package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Challenge window size (challengeWindowSize of the CReq): 01 250x400 up to 05 full screen.
 */
enum class ChallengeWindowSize(@JsonValue val value: String) {
    SIZE_250_X_400("01"),
    SIZE_390_X_400("02"),
    SIZE_500_X_600("03"),
    SIZE_600_X_400("04"),
    FULL_SCREEN("05")
}
