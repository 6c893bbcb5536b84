package co.solvilix.android.threeds.customization

/**
 * [ButtonCustomization] defines various styles involving [RoundedButton].
 *
 * @property textFontName the name of the default font
 * @property textFontColor hexadecimal color value of the default font
 * @property textFontSize size of the font
 * @property backgroundColor hexadecimal color value
 * @property cornerRadius rounding corner radius
 */
data class ButtonCustomization(
        override val textFontName: String? = null,
        override val textFontColor: String? = null,
        override val textFontSize: Int = 0,
        val backgroundColor: String? = null,
        val cornerRadius: Int = 0
) : Customization {

    internal fun applyStyleToButton(button: RoundedButton) {
        // Null fields leave the button's current font and color untouched.
        textFontName?.let { button.setFontName(it) }
        textFontColor?.let { button.setTextColor(it) }
        // A size of 0 or less is ignored by setTextSize, keeping the current size.
        button.setTextSize(textFontSize)

        // A color string that fails to parse is skipped, so the existing background stays.
        backgroundColor?.let {
            val color = it.toColor()
            if (null != color) {
                button.buttonBackgroundColor = color
            }
        }

        button.cornerRadius = cornerRadius
    }
}
