/*
 * Lazy initializer returning the default config's UI customization, read on first use.
 */
package app.challenge.ui

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization

object DefaultUiCustomizationSupplier : () -> UiCustomization? {
    override fun invoke(): UiCustomization? = ThreeDSConfig.default.uiCustomization
}
