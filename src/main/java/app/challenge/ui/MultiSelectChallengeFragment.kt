package app.challenge.ui

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge

/**
 * Multi-select challenge screen. Each option from the challenge's select info list becomes one
 * check box, and the entered data is the values of the checked boxes, separated by commas.
 */
class MultiSelectChallengeFragment : ChallengeFragment(), MultiSelectChallenge {
    /**
     * The check boxes are made once and shared by the data entry view, getDataEntry and
     * selectObject. Each pair is (box, option value).
     */
    private val options by lazy { selectOptionButtons { AppCompatCheckBox(requireContext()) } }

    /**
     * Returns null when nothing is checked, so the submission is sent as no data entry.
     */
    override fun getDataEntry(): String? {
        // Example: options a, b, c with a and c checked give "a,c". Order follows the option list.
        return options.filter { (checkBox, _) -> checkBox.isChecked }
            .joinToString(",") { (_, value) -> value }
            .ifEmpty { null }
    }

    override fun clickCancelButton() {
        cancel()
    }

    override fun clickSubmitButton() {
        // The processing screen is shown before the submit click sends the entry.
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun expandTextsBeforeScreenshot() {
        openInfoSections()
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.MULTI_SELECT
    }

    override fun createDataEntryView(): View {
        return LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // Boxes are added in option order, so selectObject's index matches the list.
            options.map { it.first }.forEach { addView(it) }
        }
    }

    override fun selectObject(index: Int) {
        // This only checks a box and never unchecks it. An index out of range throws.
        options[index].first.isChecked = true
    }

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        setLandscapeLocked(isLandscape)
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }
}
