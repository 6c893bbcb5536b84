package app.challenge.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView subclass for HTML challenges with restricted default settings.
 */
internal class ChallengeWebView(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attributeSet, defStyleAttr) {

    /**
     * Passing -1 as defStyleAttr means no default style attribute is applied.
     */
    constructor(context: Context) : this(context, null, -1)

    init {
        // Disable JavaScript.
        settings.javaScriptEnabled = false

        // Disable access to the content provider.
        settings.allowContentAccess = false

        // Disable the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    // Clients set from outside are ignored; use setWebViewClientInternal instead.
    override fun setWebViewClient(client: WebViewClient) {
    }

    /**
     * Only a ChallengeWebViewClient can be installed, through this internal entry point.
     */
    internal fun setWebViewClientInternal(client: ChallengeWebViewClient) {
        super.setWebViewClient(client)
    }

    // JavaScript interfaces are ignored.
    override fun addJavascriptInterface(`object`: Any, name: String) {
    }
}
