/*
 * Resend action: shows the processing screen and disables both buttons so nothing else is
 * submitted meanwhile, then requests a resend with no data entry.
 */
package app.challenge.ui

internal class ResendChallengeFunction constructor(
    private val receiver: ChallengeFragment
) : () -> Unit {
    override fun invoke() {
        receiver.listener?.onProcessingScreenShow()
        receiver.submitAuthenticationButton.isEnabled = false
        receiver.resendInfoButton.isEnabled = false
        receiver.listener?.onResendChallengeInfo(null)
    }
}
