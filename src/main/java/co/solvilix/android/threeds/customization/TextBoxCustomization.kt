/*
 * Holds text-field styling and applies it to a BorderedEditText: border color, width and corner
 * radius, a font from assets, and text color and size.
 */
package co.solvilix.android.threeds.customization

data class TextBoxCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val borderWidth: Int = 0,
    val borderColor: String? = null,
    val cornerRadius: Int = 0
) : Customization {

    internal fun applyStyleToTextBox(textBox: BorderedEditText) {
        // A null color or font leaves the field's current value in place. Width, radius and size
        // are always set, so their defaults of 0 are applied too.
        borderColor?.toColor()?.let { textBox.strokeColor = it.toInt() }
        textBox.strokeWidth = borderWidth.toFloat()
        textBox.cornerRadius = cornerRadius.toFloat()
        textFontName?.let { fontName -> fontName.getTypefaceInAssets(textBox.context.assets) }
            ?.let { textBox.typeface = it }
        textFontColor?.toColor()?.let { textBox.setTextColor(it.toInt()) }
        textBox.setTextSize(textFontSize)
    }
}
