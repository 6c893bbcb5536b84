/*
 * Bundles toolbar, label, text box and per-button-type styling plus an optional theme into one
 * value.
 */
package co.solvilix.android.threeds.customization

data class UiCustomization(
    val toolbarCustomization: ToolbarCustomization,
    val labelCustomization: LabelCustomization,
    val textBoxCustomization: TextBoxCustomization,
    val buttonCustomizations: Map<ButtonType, ButtonCustomization>,
    val theme: Int? = null
)
