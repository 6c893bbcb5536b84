package app.challenge.ui

import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import co.solvilix.android.threeds.R
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.ChallengeType

/**
 * HTML challenge screen. The ACS page (acsHTML, Base64url encoded in the CRes) replaces the native
 * layout in a [ChallengeWebView]; its form submits to the exit URL, which [ChallengeWebViewClient]
 * intercepts and hands back through onHtmlData.
 */
class HtmlChallengeFragment : ChallengeFragment(), BaseSdkChallenge {
    /**
     * The view is made once, on first use. It needs a context, so it cannot be made before the
     * fragment is attached.
     */
    private val webView by lazy {
        ChallengeWebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setWebViewClientInternal(ChallengeWebViewClient(this@HtmlChallengeFragment))
        }
    }

    /**
     * Called by the base class after it cleared the native layout; the web view takes its place.
     */
    override fun createDataEntryView(): View {
        // If there is no container, the web view is still returned and loaded but is not added
        // here.
        requireView().findViewById<ScrollView>(R.id.container)?.addView(webView)
        // With no acsHTML, the web view stays empty.
        challenge?.acsHTML?.let { loadHtml(it) }
        return webView
    }

    /**
     * When the cardholder comes back to the screen, the ACS may give a page to replace the shown one.
     */
    override fun refreshChallengeUi() {
        challenge?.acsHTMLRefresh?.let { loadHtml(it) }
    }

    private fun loadHtml(encodedHtml: String) {
        // The page is decoded with the URL-safe alphabet; malformed input throws
        // IllegalArgumentException. It is then re-encoded with the standard alphabet and no line
        // breaks, the form loadData's base64 encoding takes.
        val html = Base64.decode(encodedHtml, Base64.URL_SAFE)
        // Loaded as a data: URL, the only request the web view client lets through.
        webView.loadData(Base64.encodeToString(html, Base64.NO_WRAP), "text/html; charset=utf-8", "base64")
    }

    override fun clickCancelButton() {
        cancel()
    }

    /**
     * The ACS page has no native info sections to expand.
     */
    override fun expandTextsBeforeScreenshot() = Unit

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.HTML_UI
    }

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        setLandscapeLocked(isLandscape)
    }
}
