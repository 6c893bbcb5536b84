/*
 * Shows a single-select challenge as a vertical radio group and reports the checked option's value
 * as the data entry. The SingleSelectChallenge overrides let a caller check an option, submit or
 * cancel in code.
 */
package app.challenge.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.SingleSelectChallenge

class SingleSelectFragment : ChallengeFragment(), SingleSelectChallenge {
    /**
     * Built once on first use and then reused, so the group view, getDataEntry and selectObject
     * all share the same buttons; each pair holds a button and its value.
     */
    private val options by lazy { selectOptionButtons { AppCompatRadioButton(context) } }

    override fun getDataEntry(): String? {
        // Returns the value of the first checked button, or null when none is checked.
        return options.filter { (radioButton, _) ->
            radioButton.isChecked
        }.map { (_, value) ->
            value
        }.firstOrNull()
    }

    override fun clickCancelButton() {
        cancel()
    }

    override fun clickSubmitButton() {
        // The listener is told first; then the submit button's own click handling runs instead of
        // a direct submit.
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun expandTextsBeforeScreenshot() {
        openInfoSections()
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.SINGLE_SELECT
    }

    override fun createDataEntryView(): View {
        return RadioGroup(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // Adding the buttons as direct children lets the RadioGroup keep at most one of them
            // checked.
            options.map { it.first }.forEach { addView(it) }
        }
    }

    override fun selectObject(index: Int) {
        // An index outside the options list throws IndexOutOfBoundsException; checking a button
        // inside the group unchecks the others.
        options[index].first.isChecked = true
    }

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        setLandscapeLocked(isLandscape)
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }
}
