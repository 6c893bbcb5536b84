/*
 * Zero-argument click action that delegates directly to the fragment's submitData.
 */
package app.challenge.ui

internal class SubmitAuthenticationFunction constructor(
    private val receiver: ChallengeFragment
) : () -> Unit {
    override fun invoke() = receiver.submitData()
}
