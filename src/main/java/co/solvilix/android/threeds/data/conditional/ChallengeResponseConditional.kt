/*
 * Checks a parsed ChallengeResponse for fields that become required depending on its ACS UI type
 * and challenge completion indicator, throwing SDKProtocolException at the first rule broken.
 * invoke runs nine private checks in a fixed order, each reading only the wrapped data, so the
 * first failing check decides which field is reported. A null acsUiType is in none of the UI-type
 * lists, so those list-based checks pass for it.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException

internal class ChallengeResponseConditional(override val data: ChallengeResponse) : Conditionable<ChallengeResponse> {

	private fun validateAcsUiTypeConditions() {
		// ACSUiType:
		// Required if ChallengeCompletionInd == N
		if (data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED) {
				if (data.acsUiType == null) {
					throw SDKProtocolException.dataMissing(ChallengeResponse::acsUiType.name)
				}
			}
	}

	private fun validateChallengeInfoLabelConditions() {
		if (data.acsUiType in listOf(
				ACSUiType.TEXT,
				ACSUiType.SINGLE_SELECT,
				ACSUiType.MULTI_SELECT
			)
		) {
			// isNullOrEmpty is used here, so a label of only spaces passes, while the other label
			// checks use isNullOrBlank.
			if (data.challengeInfoLabel.isNullOrEmpty()) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::challengeInfoLabel.name)
			}
		}
	}

	private fun validateChallengeInfoConditions() {
		// Applicable to a challenge flow using the 3DS SDK where a
		// Browser based challenge is not used
		listOf(
			ChallengeResponse::challengeInfoHeader,
			ChallengeResponse::challengeInfoText
		).forEach { property ->
			if (data.acsUiType in listOf(
					ACSUiType.TEXT,
					ACSUiType.SINGLE_SELECT,
					ACSUiType.MULTI_SELECT,
					ACSUiType.OOB
				)
			) {
				// Reads header first, then text, through the property reference; if both are
				// missing, only the header is reported.
				val value: CharSequence? = property.get(data)
				if (value.isNullOrBlank()) {
					throw SDKProtocolException.dataMissing(property.name)
				}
			}
		}
	}

	private fun validateChallengeSelectInfoListConditions() {
		if (data.acsUiType in listOf(ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
			// An empty list fails the same way as a missing one.
			if (data.challengeSelectInfoList.isNullOrEmpty()) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::challengeSelectInfoList.name)
			}
		}
	}

	private fun validateOobContinueLabelConditions() {
		if (data.acsUiType == ACSUiType.OOB) {
			if (data.oobContinueLabel.isNullOrBlank()) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::oobContinueLabel.name)
			}
		}
	}

	private fun validateSubmitAuthenticationLabelConditions() {
		// SubmitAuthenticationLabel:
		// Required for Native UI. Omitted if ACSUiType is OOB.
		if (data.acsUiType in listOf(
				ACSUiType.TEXT,
				ACSUiType.SINGLE_SELECT,
				ACSUiType.MULTI_SELECT
			)
		) {
			if (data.submitAuthenticationLabel.isNullOrBlank()) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::submitAuthenticationLabel.name)
			}
		}
	}

	private fun validateResendInformationLabelConditions() {
		// When present outside an HTML challenge, the label must not be blank
		val value: CharSequence? = data.resendInformationLabel
		// Absence is allowed; only a present but blank label is rejected, reported as invalid
		// format rather than missing. A null acsUiType also passes the HTML test, so the check
		// applies then too.
		if ((data.acsUiType != ACSUiType.HTML) && (value != null)) {
			if (value.isBlank()) {
				throw SDKProtocolException.invalidFormat(ChallengeResponse::resendInformationLabel.name)
			}
		}
	}

	private fun validateTransactionStatusConditions() {
		// TransactionStatus:
		// Required if ChallengeCompletionInd == Y
		if ((data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED)) {
			if (data.transStatus == null) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::transStatus.name)
			}
		}
	}

	private fun validateAcsHtmlConditions() {
		if (data.acsUiType == ACSUiType.HTML) {
			if (data.acsHTML.isNullOrBlank()) {
				throw SDKProtocolException.dataMissing(ChallengeResponse::acsHTML.name)
			}
		}
	}

	/**
	 * Order decides the reported field: a TEXT response lacking both submitAuthenticationLabel and
	 * challengeInfoHeader reports submitAuthenticationLabel, because its check runs earlier.
	 */
	override operator fun invoke() {
		validateAcsUiTypeConditions()
		validateResendInformationLabelConditions()
		validateTransactionStatusConditions()
		validateOobContinueLabelConditions()
		validateAcsHtmlConditions()
		validateSubmitAuthenticationLabelConditions()
		validateChallengeInfoConditions()
		validateChallengeSelectInfoListConditions()
		validateChallengeInfoLabelConditions()
	}
}
