/*
 * Shows a token field, a register button and either a progress indicator with its status or an
 * error text. The token lives in this view; the button hands it to onRegister in a coroutine and
 * stays disabled until that call returns or fails. All other state comes in from the host as
 * parameters, so the view redraws as the host's values change.
 */
package de.tormetra.kmp.core.registration.presentation.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The setup screen's registration view: the user enters the registration token and registers the
 * device at wicloud.
 *
 * Registering runs [onRegister] with the token as entered (an empty one too: wicloud refuses it).
 * The host's view model does the registration and, on success, marks the device registered and
 * refreshes session and licence itself; its progress, status and wicloud's error come back in
 * [isProgressVisible], [statusMessage] and [errorMessage]. So this view calls neither
 * [fetchConnectedDevice] nor [onConfigurationSaved] after a registration.
 */
@Composable
fun RegistrationRoot(
    onConfigurationSaved: () -> Unit,
    fetchConnectedDevice: () -> Unit,
    onRegister: suspend (token: String) -> Unit,
    isProgressVisible: Boolean,
    statusMessage: String,
    errorMessage: String?,
) {
    // rememberSaveable keeps the typed token across configuration changes and process recreation.
    var token by rememberSaveable { mutableStateOf("") }
    // True while this view's registration call runs, so it is not started twice.
    var registering by remember { mutableStateOf(false) }
    // Tied to this composition: leaving the screen cancels a running onRegister, and the finally
    // block below still clears registering.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Gerät registrieren", style = MaterialTheme.typography.headlineMedium)

        // Every keystroke replaces the token; it is passed on untrimmed, spaces included.
        OutlinedTextField(
            value = token,
            onValueChange = { token = it },
            label = { Text("Registrierungstoken") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        Button(
            onClick = {
                scope.launch {
                    registering = true
                    try {
                        // Suspends until the host has finished; an exception still passes through
                        // finally, so the button is enabled again.
                        onRegister(token)
                    } finally {
                        registering = false
                    }
                }
            },
            enabled = !registering
        ) {
            Text("Registrieren")
        }

        // Progress takes precedence: while it shows, an error from an earlier try is hidden.
        if (isProgressVisible) {
            CircularProgressIndicator()
            // An empty status shows the indicator alone.
            if (statusMessage.isNotEmpty()) {
                Text(text = statusMessage)
            }
        } else if (errorMessage != null) {
            // wicloud may refuse without a message; the refusal is shown all the same.
            Text(
                text = errorMessage.ifEmpty { "Registrierung fehlgeschlagen" },
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
