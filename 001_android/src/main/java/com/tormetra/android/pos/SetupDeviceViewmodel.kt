/*
 * Drives the device-setup screen: when the UI starts collecting, it decides whether the device
 * already has a cashdesk and a cloud registration, it can register the device with an RSA public
 * key, and it reads and validates the licence, copying its customer data into preferences. Every
 * path writes progress and error flags into one MutableStateFlow by copying the current state.
 * Both a found device session and a successful registerDevice call end in
 * onDeviceRegistrationSuccess, which stores the registered flag and then runs the licence check.
 * Network and licence work runs in viewModelScope, so it is cancelled with the ViewModel.
 */
package com.tormetra.android.pos

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormetra.android.log.WiLog
import com.tormetra.android.pos.data.network.Remote
import com.tormetra.android.pos.data.network.WicloudError
import com.tormetra.android.pos.helper.WicashLicenceValidator
import com.tormetra.android.pos.repository.CashdeskRepository
import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.ui.SetupDeviceUiState
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.base.pojo.Cashdesk
import dagger.hilt.android.lifecycle.HiltViewModel
import de.tormetra.kmp.core.license.domain.LicenseManager
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import de.tormetra.mobile.wicloud.client.v2.models.signing.JSONWebKey
import java.security.interfaces.RSAPublicKey
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class SetupDeviceViewmodel @Inject constructor(
    private val licenceRepository : LicenceRepository,
    private val wicashPreferencesRepository: WicashPreferencesRepository,
    private val cashdeskRepository: CashdeskRepository,
    private val remote: Remote,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SetupDeviceUiState())
    /**
     * onStart runs onStartViewmodel each time the upstream starts. With WhileSubscribed(5_000), a
     * UI that stops collecting for more than five seconds and then returns runs the whole start
     * decision again. Until the first emission, collectors see a state with progress visible.
     */
    val uiState: StateFlow<SetupDeviceUiState> = _uiState.onStart { onStartViewmodel() }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SetupDeviceUiState(isProgressVisible = true)
    )

    /**
     * Taken from the shared WiKMPUiCore object rather than injected, so it is the same
     * LicenseManager the rest of the app reads from.
     */
    private val licenseManager: LicenseManager = WiKMPUiCore.licenseManager
    private val licenceValidator = WicashLicenceValidator(licenceRepository)

    private fun hasCashdesk() : Boolean {
        // A stored cashdesk id of 0 counts as "no cashdesk"; any other value, negative ones
        // included, counts as present.
        return wicashPreferencesRepository.getCashdeskId() != 0L
    }

    private fun checkDeviceSession() {
        viewModelScope.launch {
            val hasDeviceSession = remote.hasDeviceSession()
            if (hasDeviceSession) {
                onDeviceRegistrationSuccess()
            } else {
                // No session exists, so progress and both dialogs are hidden, which leaves the
                // screen waiting for the user to register.
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = false,
                        showCashdeskError = false
                    )
                }
            }
        }
    }

    /**
     * Four cases. With cashdesk id 7 and registered, the serial is synced and the licence is
     * checked. With cashdesk 7 and not registered, the device session is queried. Without a
     * cashdesk and registered, the licence is checked. Without a cashdesk and not registered,
     * progress is just hidden, and no session query is made.
     */
    private fun onStartViewmodel() {
        if (hasCashdesk()) {
            // Only the serial sync is guarded, so a failure there sets errorFetchingCashdesk but
            // the registration check below still runs.
            try {
                checkCashdeskserial(wicashPreferencesRepository.getCashdeskId())
            } catch (ex: Exception) {
                WiLog.e(ex)
                _uiState.update {
                    it.copy(
                        errorFetchingCashdesk = true
                    )
                }
            }
            if (wicashPreferencesRepository.isRegisteredAtWicloud2()) {
                _uiState.update {
                    it.copy(
                        isRegistered = true
                    )
                }
                getWicloudDeviceSessionAndUpdateLicence(true)
            } else {
                checkDeviceSession()
            }
        } else {
            if(wicashPreferencesRepository.isRegisteredAtWicloud2()) {
                _uiState.update {
                    it.copy(
                        isRegistered = true
                    )
                }
                getWicloudDeviceSessionAndUpdateLicence(true)
            } else {
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = false,
                        showCashdeskError = false
                    )
                }
            }
        }
    }

    /**
     * Reconciles the serial between the cashdesk row and preferences. If the row has a serial and
     * preferences have none, the row's serial is copied. If the row has no serial, the repository
     * is asked to set one. If both are set, nothing changes, even when they differ. An unknown id
     * does nothing.
     */
    private fun checkCashdeskserial(cashdeskId: Long) {
        val cashdesk: Cashdesk? = cashdeskRepository.getById(cashdeskId)
        cashdesk?.let { cd ->
            val serialNumberFromPrefs: String? =
                wicashPreferencesRepository.getCashdeskSerialnumber()
            if (cd.cashdeskserial != null && serialNumberFromPrefs == null) {
                wicashPreferencesRepository.setCashdeskSerialnumber(cd.cashdeskserial)
            } else if (cd.cashdeskserial == null) {
                cashdeskRepository.setCashdeskSerialnumberToCashdesk(cd)
            }
        }
    }

    /**
     * Registrierung über Remote-Call
     */
    suspend fun registerDevice(token: String, context: Context) {
        // Clears deviceRegistrationFailed before the new attempt so an earlier failure is not
        // shown while this one runs.
        _uiState.update {
            it.copy(
                isProgressVisible = true,
                statusMessage = "Gerät wird registriert",
                deviceRegistrationFailed = false
            )
        }
        val deviceKey : JSONWebKey = getPublicKey(context)
        registerDevice(token, deviceKey)
    }

    /**
     * Persisting the flag first means a later start takes the isRegisteredAtWicloud2 branch and
     * skips the session query.
     */
    fun onDeviceRegistrationSuccess() {
        wicashPreferencesRepository.setIsRegisteredAtWicloud2(true)
        _uiState.update {
            it.copy(
                isRegistered = true
            )
        }
        getWicloudDeviceSessionAndUpdateLicence(true)
    }

    /**
     * Marks the device as registered, like onDeviceRegistrationSuccess, but does not start a
     * licence check.
     */
    fun onSetupComplete() {
        wicashPreferencesRepository.setIsRegisteredAtWicloud2(true)
        _uiState.update {
            it.copy(
                isRegistered = true
            )
        }
    }

    /**
     * Passing false skips the validator, but a licence must still be present. For example, with
     * checkLicence false and readLicense returning null, the error branch runs.
     */
    fun getWicloudDeviceSessionAndUpdateLicence(checkLicence: Boolean) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isProgressVisible = true,
                    statusMessage = "Prüfe Geräteregistrierung"
                )
            }

            val license = licenseManager.readLicense()
            val isLicenseValid = if (checkLicence) licenceValidator.isLicenceValid() else true
            // Only proceed if license is valid and exists
            if (isLicenseValid && license != null) {
                updateLicensePreferences(license)
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = true,
                        isRegistered = true,
                        licenseChanged = true
                    )
                }
            } else {
                // Logs the same message whether the licence was missing or failed validation.
                WiLog.e(Exception("Fehler beim Abrufen der Device-Session: Lizenz = null"), true)
                // Both outcomes show the licence-change view; licenseChanged tells the UI which
                // one happened. errorDeviceId falls back to fixed text only when no licence could
                // be read.
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = true,
                        showCashdeskError = false,
                        licenseChanged = false,
                        errorDeviceId = license?.deviceId ?: "Keine Geräte-ID verfügbar"
                    )
                }
            }
        }
    }

    /**
     * The customer tag is taken from the licence name, not from a customer field.
     */
    private fun updateLicensePreferences(license: License) {
        wicashPreferencesRepository.setWicloud2CustomerID(license.customer.id)
        wicashPreferencesRepository.setCustomerLocale(license.customer.locale)
        wicashPreferencesRepository.setLicencePrincipal(license.pricipalId)
        wicashPreferencesRepository.setCustomerTag(license.name)
        wicashPreferencesRepository.setCustomer(license.customer.name)
    }

    /**
     * Keys are created only when no keyset exists, so repeated registrations send the same public
     * key. The cast fails if the stored public key is not RSA.
     */
    private fun getPublicKey(context: Context) : JSONWebKey {
        val keyHelper = WicloudKeyHelper()

        // create a keyset if none exists
        if(!AndroidEnctyptionHelper.hasKeyset()) {
            AndroidEnctyptionHelper.createNewKeys(context)
        }

        val publicKey: RSAPublicKey = AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey
        return keyHelper.getPublicKeyAsJSONWebKeyInput(publicKey)
    }

    /**
     * Failure and exception both end with progress hidden and errorDevice set to the message, or
     * an empty string if there is none. isRegistered is left unchanged in both cases.
     */
    private suspend fun registerDevice(token: String, publicKey: JSONWebKey) {
        remote.registerDevice(token, publicKey,
            onSuccess = {
                onDeviceRegistrationSuccess()
            },
            onFailure = { errors ->
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = false,
                        errorDevice = WicloudError(errors.message ?: "")
                    )
                }
            },
            onException = { ex ->
                WiLog.e(ex)
                _uiState.update {
                    it.copy(
                        isProgressVisible = false,
                        showLicenseChange = false,
                        errorDevice = WicloudError(ex.message ?: "")
                    )
                }
            }
        )
    }

    /**
     * fetchLicense is called before the check is started, so the check reads whatever that fetch
     * stored. The check then runs in its own coroutine.
     */
    fun retryFetchingLicence() {
        viewModelScope.launch {
            licenceRepository.fetchLicense()
            getWicloudDeviceSessionAndUpdateLicence(true)
        }
    }

    /**
     * Only clears the flag; no other state changes.
     */
    fun hidePrincipalErrorDialog() {
        _uiState.update {
            it.copy(
                showPrincipalError = false
            )
        }
    }

}
