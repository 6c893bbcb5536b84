package co.solvilix.android.threeds.data

import app.threeds.JsonSerializer
import org.json.JSONObject

/**
 * Serialization is delegated to the shared JsonSerializer instance.
 */
fun ThreeDSParameters.toJSONObject(): JSONObject {
	return JsonSerializer.instance().toJsonObject(this)
}
