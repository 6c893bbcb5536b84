package co.solvilix.android.threeds.customization

/**
 * Text style shared by every customization: font name (an asset path), hexadecimal font colour and
 * font size, where 0 means "not set".
 */
interface Customization {
    /**
     * Size is a non-null Int, so 0 serves as its not-set value.
     */
    val textFontName: String?
    val textFontColor: String?
    val textFontSize: Int
}
