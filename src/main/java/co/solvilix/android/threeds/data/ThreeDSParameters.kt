package co.solvilix.android.threeds.data

import app.threeds.JsonSerializer
import org.json.JSONObject

/**
 * Parameters the SDK sends to the 3DS server or the ACS.
 */
interface ThreeDSParameters

/**
 * Serialization is delegated to a JsonSerializer from its Factory.
 */
fun ThreeDSParameters.toJSONObject(): JSONObject {
	return JsonSerializer.Factory.create().toJsonObject(this)
}
