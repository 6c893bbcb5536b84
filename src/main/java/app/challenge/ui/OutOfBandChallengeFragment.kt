package app.challenge.ui

import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.OutOfBandChallenge

/**
 * Out-of-band challenge screen. The cardholder authenticates outside the app and then presses the
 * continue button (labelled with oobContinueLabel), which sends oobContinue; there is no data entry.
 */
class OutOfBandChallengeFragment : ChallengeFragment(), OutOfBandChallenge {
    override fun clickCancelButton() {
        cancel()
    }

    override fun clickContinueButton() {
        // The processing screen is shown before the submit click.
        listener?.onProcessingScreenShow()
        // The continue action reuses the submit button, which sends oobContinue.
        submitAuthenticationButton.performClick()
    }

    override fun expandTextsBeforeScreenshot() {
        openInfoSections()
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.OUT_OF_BAND
    }

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        setLandscapeLocked(isLandscape)
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }
}
