package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.parameters.EphemPubKey

/**
 * ACSContent
 *
 * @property sdkEphemPubKey     A generated public key containing the authenticationType parameter
 * @property acsEphemPubKey     Received from the ACS in the CRes message
 * @property acsURL             Received from the ACS in the CRes message
 */
data class ACSContent(
    val sdkEphemPubKey: EphemPubKey,
    val acsEphemPubKey: EphemPubKey,
    val acsURL: String
)
