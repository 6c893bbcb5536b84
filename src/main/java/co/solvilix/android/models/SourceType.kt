package co.solvilix.android.models

import com.fasterxml.jackson.annotation.JsonValue

/** Payment source types; [value] is the API's wire string. */
enum class SourceType(@get:JsonValue val value: String) {
    /**
     * This is the only type, so an answer with any other type fails parsing.
     */
    PayNow("paynow"),
}
