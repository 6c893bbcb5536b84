package com.fenlenix.solvilix

import android.os.Bundle
import android.os.Looper
import com.getcapacitor.BridgeActivity
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A Capacitor app's activity with SolvilixPlugin registered. */
class PluginHostActivity : BridgeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before the bridge is built by load(), which takes the plugins registered up
        // to then.
        registerPlugin(SolvilixPlugin::class.java)
        super.onCreate(savedInstanceState)
        // Capacitor builds the bridge in onStart, too late under Robolectric for the plugins'
        // activity-result registrations, so it is built here.
        load()
    }
}

/** Delivers JavaScript calls to the bridge as its web view does and returns what it sends back. */
class PluginBridge {
    private val activity = Robolectric.buildActivity(PluginHostActivity::class.java).setup().get()
    private val webView = shadowOf(activity.getBridge().webView)
    private var lastCallbackId = 0

    /** Calls `Solvilix.<method>(options)`; returns the reply: {success, data} or {success, error}. */
    fun call(method: String, options: JSONObject): JSONObject {
        // Each call gets its own callback id, so only the reply to this call is accepted.
        val callbackId = (++lastCallbackId).toString()
        val message = JSONObject().put("type", "message").put("callbackId", callbackId)
            .put("pluginId", "Solvilix").put("methodName", method).put("options", options)
        (webView.getJavascriptInterface("androidBridge") as MessageHandler).postMessage(message.toString())
        // Idles the main looper on each pass so the plugin's posted work runs, for up to 10
        // seconds. Only the last evaluated script is read, and one that does not parse or carries
        // another id keeps the loop going.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val reply = webView.lastEvaluatedJavascript.orEmpty().removePrefix("window.Capacitor.fromNative(")
                .removeSuffix(")").let { runCatching { JSONObject(it) }.getOrNull() }
            if (reply?.optString("callbackId") == callbackId) return reply
            // Gives background work, such as the API request, time to finish.
            Thread.sleep(10)
        }
        throw AssertionError("no reply to $method")
    }
}
