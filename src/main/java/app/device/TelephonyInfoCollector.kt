/*
 * Gathers telephony, SIM and phone capability facts into tagged entries A001 to A027, built in
 * that order on each collect call. One TelephonyManager, fetched when the object is constructed,
 * serves every entry. Many reads are guarded by a READ_PHONE_STATE permission check, an API level
 * check, a catch of SecurityException, or a mix of these. Where a guard fails, the entry still
 * appears, carrying a Failure with a DataParameterUnavailability reason in place of a value.
 * Counts, integer codes and some booleans are wrapped directly in Success. Nullable strings are
 * handed to toResult.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * The Context serves three purposes: obtaining the telephony service, running the permission
 * checks, and looking up TelecomManager for the TTY entry.
 */
class TelephonyInfoCollector(val context: Context) : DeviceDataSource {

    /**
     * This is resolved once at construction and shared by all entries. Because of the non-null
     * cast, construction fails if the system returns no telephony service.
     */
    val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Every value is read eagerly while the array is built. Only the listed SecurityException
     * catches keep an exception inside a single entry. A read with no guard that throws would
     * escape from collect itself.
     */
    override fun collect(): List<DeviceData> =
        arrayOf(
            DeviceDataImpl(
                description = "Device ID",
                tag = "A001",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // SDK_INT greater than O means API 27 and up. On API 26 itself the condition
                    // is false and the deviceId branch runs instead.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
                        try {
                            // Even with the permission granted, newer platforms can refuse this
                            // read with a SecurityException, which is why the call sits inside a
                            // try.
                            telephonyManager.imei.toResult()
                        } catch (e: SecurityException) {
                            // A refused read ends in the same failure reason as a denied
                            // permission.
                            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                        }
                    } else {
                        // This branch covers every platform up to and including API 26 (O).
                        telephonyManager.deviceId.toResult()
                    }
                } else {
                    // A denied permission is reported as NullOrBlankValue, the same reason used
                    // for refused reads. A consumer cannot tell the two cases apart.
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Subscriber ID",
                tag = "A002",
                readResult =
                try {
                    // There is no permission check before this read, so the catch below is its
                    // only guard.
                    telephonyManager.subscriberId.toResult()
                } catch (e: SecurityException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "IMEI software version",
                tag = "A003",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // The software version is only read once READ_PHONE_STATE has been confirmed.
                    // There is no catch here.
                    telephonyManager
                        .deviceSoftwareVersion
                        .toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Group identifier level 1",
                tag = "A004",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // Group identifier level 1 is read only with READ_PHONE_STATE granted and has
                    // no catch either.
                    telephonyManager
                        .groupIdLevel1
                        .toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Line 1 number",
                tag = "A005",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // Any one of the three permissions is enough to attempt reading line1Number;
                    // from Android 11 the phone state permission alone makes the read throw.
                    try {
                        telephonyManager
                            .line1Number
                            .toResult()
                    } catch (e: SecurityException) {
                        // A SecurityException thrown despite a granted permission ends in the same
                        // reason as the no-permission branch below.
                        Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                    }
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "MMS user agent profile URL",
                tag = "A006",
                readResult = telephonyManager
                    .mmsUAProfUrl
                    .toResult()
            ),
            DeviceDataImpl(
                description = "MMS user agent",
                tag = "A007",
                readResult = telephonyManager
                    .mmsUserAgent
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Network country ISO",
                tag = "A008",
                readResult = telephonyManager
                    .networkCountryIso
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Network operator",
                tag = "A009",
                readResult = telephonyManager
                    .networkOperator
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Network operator name",
                tag = "A010",
                readResult = telephonyManager
                    .networkOperatorName
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Network type",
                tag = "A011",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // The integer network type is mapped to the name of the matching constant. For
                    // example, a value equal to NETWORK_TYPE_LTE becomes the text
                    // "NETWORK_TYPE_LTE". Any code not listed maps to null, and that null is what
                    // toResult receives.
                    when (telephonyManager.networkType) {
                        TelephonyManager.NETWORK_TYPE_1xRTT -> "NETWORK_TYPE_1xRTT"
                        TelephonyManager.NETWORK_TYPE_CDMA -> "NETWORK_TYPE_CDMA"
                        TelephonyManager.NETWORK_TYPE_EDGE -> "NETWORK_TYPE_EDGE"
                        TelephonyManager.NETWORK_TYPE_EHRPD -> "NETWORK_TYPE_EHRPD"
                        TelephonyManager.NETWORK_TYPE_EVDO_0 -> "NETWORK_TYPE_EVDO_0"
                        TelephonyManager.NETWORK_TYPE_EVDO_A -> "NETWORK_TYPE_EVDO_A"
                        TelephonyManager.NETWORK_TYPE_EVDO_B -> "NETWORK_TYPE_EVDO_B"
                        TelephonyManager.NETWORK_TYPE_GPRS -> "NETWORK_TYPE_GPRS"
                        TelephonyManager.NETWORK_TYPE_GSM -> "NETWORK_TYPE_GSM"
                        TelephonyManager.NETWORK_TYPE_HSDPA -> "NETWORK_TYPE_HSDPA"
                        TelephonyManager.NETWORK_TYPE_HSPA -> "NETWORK_TYPE_HSPA"
                        TelephonyManager.NETWORK_TYPE_HSPAP -> "NETWORK_TYPE_HSPAP"
                        TelephonyManager.NETWORK_TYPE_HSUPA -> "NETWORK_TYPE_HSUPA"
                        TelephonyManager.NETWORK_TYPE_IDEN -> "NETWORK_TYPE_IDEN"
                        TelephonyManager.NETWORK_TYPE_IWLAN -> "NETWORK_TYPE_IWLAN"
                        TelephonyManager.NETWORK_TYPE_LTE -> "NETWORK_TYPE_LTE"
                        TelephonyManager.NETWORK_TYPE_NR -> "NETWORK_TYPE_NR"
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "NETWORK_TYPE_TD_SCDMA"
                        TelephonyManager.NETWORK_TYPE_UMTS -> "NETWORK_TYPE_UMTS"
                        TelephonyManager.NETWORK_TYPE_UNKNOWN -> "NETWORK_TYPE_UNKNOWN"
                        else -> null
                    }.toResult()
                } else {
                    // This is the only entry in this collector that reports PermissionRequired for
                    // a missing permission. The other permission checks here report
                    // NullOrBlankValue or the platform-version reason.
                    Result.Failure(DataParameterUnavailability.PermissionRequired)
                }
            ),
            DeviceDataImpl(
                description = "Phone count",
                tag = "A012",
                readResult =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // phoneCount was added in API 23. The Int is turned into text, so a dual-SIM
                    // device gives "2".
                    Result.Success(
                        telephonyManager.phoneCount.toString()
                    )
                } else {
                    // Below API 23 there is no read at all, but the A012 entry is kept.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                description = "Phone type",
                tag = "A013",
                readResult = Result.Success(
                    telephonyManager.phoneType.toString()
                )
            ),
            DeviceDataImpl(
                description = "Sim Country ISO",
                tag = "A014",
                readResult = telephonyManager
                    .simCountryIso
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Sim operator",
                tag = "A015",
                readResult = telephonyManager
                    .simOperator
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Sim operator name",
                tag = "A016",
                readResult = telephonyManager
                    .simOperatorName
                    .toResult()
            ),
            DeviceDataImpl(
                description = "Sim serial number",
                tag = "A017",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // The SIM serial is guarded twice. The permission is checked first, and a
                    // SecurityException raised anyway is caught as well.
                    try {
                        telephonyManager
                            .simSerialNumber
                            .toResult()
                    } catch (e: SecurityException) {
                        Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                    }
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Sim state",
                tag = "A018",
                readResult = Result.Success(
                    telephonyManager.simState.toString()
                )
            ),
            DeviceDataImpl(
                description = "Voice mail alpha tag",
                tag = "A019",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // The voice mail alpha tag is read only with READ_PHONE_STATE granted. The
                    // value goes through toResult as it is.
                    telephonyManager.voiceMailAlphaTag.toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Voice mail number",
                tag = "A020",
                readResult =
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // The voice mail number has the same permission guard, and no catch.
                    telephonyManager.voiceMailNumber.toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            ),
            DeviceDataImpl(
                description = "Has ICC card",
                tag = "A021",
                readResult = telephonyManager.hasIccCard().toString().toResult()
            ),
            DeviceDataImpl(
                description = "Is hearing aid compatibility supported",
                tag = "A022",
                readResult = if (
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                ) {
                    // This property was added in API 23. The Boolean is wrapped as "true" or
                    // "false".
                    Result.Success(
                        telephonyManager.isHearingAidCompatibilitySupported.toString()
                    )
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                description = "Is network roaming",
                tag = "A023",
                readResult = telephonyManager.isNetworkRoaming().toString().toResult()
            ),
            DeviceDataImpl(
                description = "Is SMS capable",
                tag = "A024",
                readResult = Result.Success(
                    telephonyManager.isSmsCapable().toString()
                )
            ),
            DeviceDataImpl(
                description = "Is TTY supported",
                tag = "A025",
                readResult = if (
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1
                ) {
                    // From API 23 through 27 (M to O_MR1) the deprecated TelephonyManager call is
                    // made with no permission check. From API 28 up the value comes from
                    // TelecomManager.isTtySupported instead, but only with READ_PHONE_STATE
                    // granted.
                    @Suppress("DEPRECATION")
                    Result.Success(
                        telephonyManager.isTtyModeSupported().toString()
                    )
                } else if (
                    android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    (context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager)
                        .isTtySupported
                        .toString()
                        .toResult()
                } else {
                    // Two cases reach this branch: API levels below 23, and API 28 and up without
                    // READ_PHONE_STATE. In both, the reason given is the platform-version one.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                description = "Is voice capable",
                tag = "A026",
                readResult = Result.Success(
                    telephonyManager.isVoiceCapable().toString()
                )
            ),
            DeviceDataImpl(
                description = "Is world phone",
                tag = "A027",
                readResult = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // isWorldPhone is read only on API 23 and up with READ_PHONE_STATE granted.
                    // The suppression covers its deprecation.
                    @Suppress("DEPRECATION")
                    Result.Success(
                        telephonyManager.isWorldPhone().toString()
                    )
                } else {
                    // A missing permission on a supported platform lands here too, so it is also
                    // reported with the platform-version reason.
                    @Suppress("DEPRECATION")
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            )
        )
            .toList()
}
