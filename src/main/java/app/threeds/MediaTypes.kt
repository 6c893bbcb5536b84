/*
 * Parses a content-type string with OkHttp, throwing IllegalArgumentException instead of returning
 * null when invalid.
 */
package app.threeds

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

@Throws(IllegalArgumentException::class)
internal fun parseMediaType(mediaType: String): MediaType {
    return mediaType.toMediaTypeOrNull() ?: throw IllegalArgumentException("Invalid content-type.")
}
