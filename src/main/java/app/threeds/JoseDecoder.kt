/*
 * Implemented by requests whose responses arrive as JOSE payloads to decode.
 */
package app.threeds

interface JoseDecoder {
    fun decodeJose(jose: String): String
}
