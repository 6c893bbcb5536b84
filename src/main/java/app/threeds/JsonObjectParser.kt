/*
 * Contract for parsing a JSON string into an org.json JSONObject.
 */
package app.threeds

import org.json.JSONObject

interface JsonObjectParser {
    fun parseJson(json: String): JSONObject
}
