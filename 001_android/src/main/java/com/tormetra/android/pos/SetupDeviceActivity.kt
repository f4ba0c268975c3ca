/*
 * Runs the device setup flow shown before the POS: a splash screen, licence and cashdesk-serial
 * dialogs, and a navigation host that leads from registration to the permission step. All screen
 * state comes from SetupDeviceViewmodel's uiState flow, read directly for the splash condition and
 * as Compose state for the UI, while connectivity comes from its own flow. When licence,
 * registration and device session are all true, a launched effect moves to NavigateToWicash, which
 * opens RequestPermissionActivity. The registration screen's callbacks go back into the view
 * model, so their results return through uiState.
 */
package com.tormetra.android.pos

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tormetra.android.pos.data.network.InternetConnectivityManager
import com.tormetra.android.pos.ui.ConnectivityUiView
import com.tormetra.android.pos.ui.theme.WiandroidposappTheme
import com.tormetra.android.pos.view.activities.RequestPermissionActivity
import com.tormetra.android.pos.view.activities.SettingActivity
import dagger.hilt.android.AndroidEntryPoint
import de.tormetra.kmp.core.registration.presentation.register.RegistrationRoot

/**
 * Hilt injects dependencies through the Hilt_SetupDeviceActivity superclass, which extends the
 * ComponentActivity named in the annotation.
 */
@AndroidEntryPoint(ComponentActivity::class)
class SetupDeviceActivity : Hilt_SetupDeviceActivity() {
    private val setupDeviceViewmodel: SetupDeviceViewmodel by viewModels()
    /**
     * Lazy, so the manager is built on first access inside setContent, once the activity and its
     * lifecycleScope exist.
     */
    private val internetConnectivityManager by lazy { InternetConnectivityManager(this, lifecycleScope) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The splash stays visible while the condition returns true. It reads uiState.value
        // directly because this lambda runs outside composition.
        splashScreen.setKeepOnScreenCondition {
            setupDeviceViewmodel.uiState.value.showSplashScreen
        }

        setContent {
            WiandroidposappTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    val uiState by setupDeviceViewmodel.uiState.collectAsStateWithLifecycle()
                    val connectivity by internetConnectivityManager.connectionAsStateFlow.collectAsStateWithLifecycle()
                    val navController = rememberNavController()

                    // Continue to the POS once licence, registration and device session are all in place
                    LaunchedEffect(
                        uiState.isRegisteredAtWicloud,
                        uiState.hasDeviceSession,
                        uiState.isLicenceValid
                    ) {
                        // The effect re-runs when any of the three flags changes, but it navigates
                        // only once all three are true.
                        if (uiState.isLicenceValid
                            && uiState.isRegisteredAtWicloud
                            && uiState.hasDeviceSession
                        ) {
                            // launchSingleTop stops a repeat navigation from stacking a second
                            // NavigateToWicash entry when that destination is already on top.
                            navController.navigate(NavigateToWicash) { launchSingleTop = true }
                        }
                    }


                    AnimatedVisibility(
                        visible = uiState.showInvalidCashdeskSerialDialog,
                        content = {
                            InvalidCashdeskSerialDialog()
                        })

                    AnimatedVisibility(
                        visible = uiState.isLicenceValid.not(),
                    ) {
                        // Passes the device ID, a retry callback into the view model and a
                        // callback that opens SettingActivity.
                        NoLicenceDialog(uiState.deviceID, { setupDeviceViewmodel.retryFetchingLicence() }) {
                            val goToSettingsIntent = Intent(this@SetupDeviceActivity, SettingActivity::class.java)
                            startActivity(goToSettingsIntent)
                        }
                    }


                    // The whole navigation host leaves the screen while the invalid-serial dialog
                    // is shown. navController is remembered above this block, so the controller
                    // object outlives the hidden host.
                    AnimatedVisibility(
                        visible = uiState.showInvalidCashdeskSerialDialog.not(),
                    ) {

                        NavHost(navController = navController, startDestination = Registration) {
                            // This destination draws nothing of its own; entering it starts
                            // RequestPermissionActivity, once, not on a recomposition or recreation.
                            composable<NavigateToWicash> {
                                val context = LocalContext.current
                                // rememberSaveable keeps the flag across activity recreation, so a
                                // configuration change does not start RequestPermissionActivity a
                                // second time.
                                var started by rememberSaveable { mutableStateOf(false) }
                                LaunchedEffect(Unit) {
                                    if (!started) {
                                        started = true
                                        val requestPermissionIntent = Intent(context, RequestPermissionActivity::class.java)
                                        startActivity(requestPermissionIntent)
                                    }
                                }
                            }

                            composable<Registration> {
                                // Without a connection only the connectivity screen is shown
                                AnimatedVisibility(visible = connectivity.not()) {
                                    // Uses the application context rather than the activity, so
                                    // the view holds no reference to this activity.
                                    ConnectivityUiView(applicationContext)
                                }

                                // This condition is the opposite of the one above, so only one of
                                // the connectivity view and the registration UI is visible at a
                                // time.
                                AnimatedVisibility(visible = connectivity) {
                                    // errorMessage is null whenever uiState has no errorDevice.
                                    RegistrationRoot(
                                        onConfigurationSaved = { setupDeviceViewmodel.onSetupComplete() },
                                        fetchConnectedDevice = { setupDeviceViewmodel.getWicloudDeviceSessionAndUpdateLicence(false) },
                                        onRegister = { token -> setupDeviceViewmodel.registerDevice(token, applicationContext) },
                                        isProgressVisible = uiState.isProgressVisible,
                                        statusMessage = uiState.statusMessage,
                                        errorMessage = uiState.errorDevice?.message)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
