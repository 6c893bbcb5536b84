package app.challenge.ui

import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * The listener for the Challenge view user interaction.
 */
interface ChallengeViewListener {
    /**
     * Callback when user clicks action button on the HtmlUi handled by the SDK.
     */
    fun onHtmlDataEntrySubmitted(html: String?)

    /**
     * Callback when user clicks submit button from data entry of the User interface to verify
     * cardholder identity.
     */
    fun onDataEntrySubmitted(value: String?, dataEntry: WhitelistingDataEntry?)

    /**
     * Callback when user clicks resend button from data entry of the User interface to verify
     * cardholder identity .
     */
    fun onResendChallengeInfo(dataEntry: WhitelistingDataEntry?)

    /**
     * Brackets the processing overlay; a resend calls show before it asks for new challenge info.
     */
    fun onProcessingScreenShow()
    fun onProcessingScreenDismiss()

    /**
     * Callback when user finished the out-of-band authentication and should continue to provide the
     * result to the ACS.
     */
    fun onOOBChallengeContinue(dataEntry: WhitelistingDataEntry?)
}
