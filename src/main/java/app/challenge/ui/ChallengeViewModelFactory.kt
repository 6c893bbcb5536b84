package app.challenge.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.channel.AcsMessageCipher
import app.threeds.ThreeDSClient
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation

/**
 * Builds the challenge view model with its handler: the encrypted ACS channel for this challenge
 * (it checks the ACS signed content and derives the session key) and a new 3DS client.
 */
internal class ChallengeViewModelFactory(
    private val challengeInfo: ChallengeInformation,
    private val statusReceiver: ChallengeStatusReceiver?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every create call makes a new cipher and client, so each view model has its own channel
        // and session key.
        val handler = ChallengeHandler(AcsMessageCipher(challengeInfo), challengeInfo, ThreeDSClient.Factory.create())
        // The cast is unchecked: a ChallengeViewModel is returned whatever modelClass asks for.
        return ChallengeViewModel(challengeInfo, statusReceiver, handler) as T
    }
}
