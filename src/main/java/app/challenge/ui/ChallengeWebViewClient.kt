package app.challenge.ui

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import java.io.ByteArrayInputStream

/**
 * [WebViewClientCompat] for [HtmlChallengeFragment]. Intercepts requests to [EXIT_URL] and
 * passes their query to the listener; every other request except inline HTML data is blocked.
 */
class ChallengeWebViewClient(listener: HtmlChallengeFragment) : WebViewClientCompat() {
    /**
     * Held as the HtmlDataListener interface, so only onHtmlData is reached from here.
     */
    private val listener: HtmlDataListener = listener

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        val uri = Uri.parse(url)
        return interceptChallengeUri(uri)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Only the exit URL goes to the default handling.
        return if (url?.compareTo(EXIT_URL, true) == 0) {
            super.shouldOverrideUrlLoading(view, url)
        } else {
            false
        }
    }

    /**
     * Method that runs on the system WebView worker thread (not the UI thread).
     */
    fun interceptChallengeUri(uri: Uri): WebResourceResponse? {
        val uriString = uri.toString()
        // Matches the exit URL in its declared case or all in lowercase. The prefix taken off
        // below must match the same case, or the whole URL would stay in htmlData.
        if (uriString.startsWith(EXIT_URL) || uriString.startsWith(EXIT_URL.lowercase())) {
            val htmlData = if (uriString.startsWith(EXIT_URL)) {
                uriString.replace("$EXIT_URL?", "")
            } else {
                uriString.replace("${EXIT_URL.lowercase()}?", "")
            }
            // This runs on a worker thread, so the listener is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                listener.onHtmlData(htmlData)
            }
        }

        // Exit URL requests also get the empty response, so nothing is loaded for them.
        return if (uriString.startsWith("data:text/html")) {
            // Let the initial data provided by HtmlChallengeFragment load.
            null
        } else {
            // Block loading for any other request.
            WebResourceResponse(
                "text/html", "UTF-8", ByteArrayInputStream(ByteArray(0))
            )
        }
    }

    /**
     * Left empty, so nothing is done per resource load.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
    }

    /**
     * Receives the data taken from the query of an intercepted exit URL.
     */
    interface HtmlDataListener {
        fun onHtmlData(htmlData: String)
    }

    companion object {
        /**
         * Exit hook for HTML challenges.
         */
        internal const val EXIT_URL = "https://EMV3DS/challenge"
    }
}
