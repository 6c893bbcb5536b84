package app.challenge.ui

import android.content.pm.ActivityInfo
import android.view.View
import co.solvilix.android.threeds.challenge.ChallengeActivity
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

/**
 * The current challenge while the activity shows no challenge screen yet (the processing screen):
 * cancel and orientation go to the activity; entry, submit and whitelisting have no screen to act on.
 */
internal class SingleTextInputChallenge(private val activity: ChallengeActivity) : TextChallenge {
    override fun getChallengeType(): ChallengeType = ChallengeType.SINGLE_TEXT_INPUT

    /**
     * Cancel reaches the activity even before any challenge screen exists.
     */
    override fun clickCancelButton() = activity.onChallengeCancelled()

    override fun expandTextsBeforeScreenshot() = Unit

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        // Only fixed portrait or landscape is set; rotation by sensor is never chosen.
        activity.requestedOrientation = if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Views are looked up in the activity each time. Nothing is cached, so clearViewCache has
     * nothing to clear.
     */
    override fun findCachedView(id: Int): View? = activity.findViewById(id)

    override fun clearViewCache() = Unit

    override fun typeTextChallengeValue(value: String?) = Unit

    override fun clickSubmitButton() = Unit

    override fun setWhitelistChecked(isChecked: Boolean) = Unit
}
