package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.SDKProtocolException

/**
 * The SDK recognises no message extension, so one marked critical cannot be processed.
 */
internal class MessageExtensionConditional(override val data: MessageExtension) : Conditionable<MessageExtension> {

	override operator fun invoke() {
		// Non-critical extensions pass and are ignored. A critical one always fails, since none is
		// recognised.
		if (data.criticalityIndicator) {
			throw SDKProtocolException.criticalMessageExtensionNotRecognised()
		}
	}
}
