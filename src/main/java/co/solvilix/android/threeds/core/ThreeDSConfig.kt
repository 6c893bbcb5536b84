/*
 * Holds SDK settings (an optional UI customization and a timeout in minutes) plus millisecond
 * limits: one derived from the timeout and two fixed. A shared default instance applies until
 * initialize replaces it. Builder offers the same two settings with the same defaults.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.customization.UiCustomization

class ThreeDSConfig(
    val uiCustomization: UiCustomization? = null,
    val sdkMaximumTimeoutMins: Int = defaultSdkMaximumTimeoutMins
) {
    /**
     * The Long factor keeps the product Long, avoiding Int overflow; the default of 5 minutes
     * gives 300000 ms.
     */
    internal val sdkMaximumTimeoutMillis: Long = sdkMaximumTimeoutMins * (60 * 1000L)
    internal val requestMaximumTimeoutMillis: Long = 10 * 1000L
    internal val challengeProcessingScreenMinimumTime: Long = 2 * 1000L

    companion object {
        private const val defaultSdkMaximumTimeoutMins = 5

        internal var default: ThreeDSConfig = ThreeDSConfig()
            private set

        fun initialize(threeDSConfig: ThreeDSConfig) {
            default = threeDSConfig
        }
    }

    internal val sdkVersion: String = "1.0.0"

    class Builder {
        private var uiCustomization: UiCustomization? = null
        private var timeout: Int = defaultSdkMaximumTimeoutMins

        fun uiCustomization(uiCustomization: UiCustomization) = apply {
            this.uiCustomization = uiCustomization
        }

        fun timeout(timeout: Int) = apply {
            this.timeout = timeout
        }

        fun build() = ThreeDSConfig(uiCustomization, timeout)
    }

}
