package html

import app.challenge.ui.ChallengeWebViewClient

/**
 * The callback that gets the data an HTML challenge form submits; the same interface the challenge
 * web view client hands its intercepted exit-URL query to.
 */
typealias HtmlSubmitCallback = ChallengeWebViewClient.HtmlDataListener
