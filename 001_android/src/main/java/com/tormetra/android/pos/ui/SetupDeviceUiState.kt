/*
 * Immutable snapshot of the setup screen. All constructor fields have defaults, so the no-argument
 * value is the state before any check, and changes come as copies. The body's properties store
 * nothing: each getter reads constructor fields on every call. isLicenceValid is false only when
 * showLicenseChange is true and licenseChanged is false.
 */
package com.tormetra.android.pos.ui

import com.tormetra.android.pos.data.network.WicloudError

/**
 * State of the setup screen. The view model writes the fields of the constructor; the screen
 * reads the properties below, which are derived from them.
 */
data class SetupDeviceUiState(
    val isProgressVisible: Boolean = false,
    val statusMessage: String = "",
    val showLicenseChange: Boolean = false,
    val showCashdeskError: Boolean = false,
    val errorFetchingCashdesk: Boolean = false,
    val isRegistered: Boolean = false,
    val deviceRegistrationFailed: Boolean = false,
    val licenseChanged: Boolean = false,
    val showPrincipalError: Boolean = false,
    val errorDeviceId: String = "",
    val errorDevice: WicloudError? = null,
) {
    /** The splash stays while the start checks run. */
    val showSplashScreen: Boolean get() = isProgressVisible

    /**
     * Same value as isRegistered, under the name the screen reads.
     */
    val isRegisteredAtWicloud: Boolean get() = isRegistered

    /** The device session was asked for and answered. */
    val hasDeviceSession: Boolean get() = showLicenseChange

    /** No licence check has said no: true before any check has run and after one accepted. */
    val isLicenceValid: Boolean get() = licenseChanged || !showLicenseChange

    /** The stored cashdesk could not be checked or given a serial. */
    val showInvalidCashdeskSerialDialog: Boolean get() = errorFetchingCashdesk

    /**
     * Returns errorDeviceId as it is, an empty string by default.
     */
    val deviceID: String get() = errorDeviceId
}
