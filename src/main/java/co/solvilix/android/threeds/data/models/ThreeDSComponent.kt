package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Component that found an error (errorComponent of the Error message).
 */
enum class ThreeDSComponent(@JsonValue val value: String) {
    /**
     * One-letter wire codes. The flow test expects C on errors the SDK detects.
     */
    THREE_DS_SDK("C"),
    THREE_DS_SERVER("S"),
    DIRECTORY_SERVER("D"),
    ACS("A")
}
