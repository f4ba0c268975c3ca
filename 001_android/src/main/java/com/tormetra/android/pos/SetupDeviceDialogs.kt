package com.tormetra.android.pos

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * The setup screen's dialog for a missing or rejected licence. It cannot be dismissed: the user
 * retries the licence fetch or opens the settings.
 */
@Composable
fun NoLicenceDialog(deviceId: String?, onRetry: () -> Unit, onOpenSettings: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        icon = ComposableSingletonsSetupDeviceActivity.warningIcon,
        title = ComposableSingletonsSetupDeviceActivity.noLicenceTitle,
        text = {
            // The device id is known once a licence check has failed.
            val idLine = if (deviceId.isNullOrBlank()) "" else "\nGeräte-ID: $deviceId"
            Text("Für dieses Gerät liegt keine gültige Lizenz vor.$idLine")
        },
        confirmButton = {
            Button(onClick = onRetry, content = ComposableSingletonsSetupDeviceActivity.retryButtonText)
        },
        dismissButton = {
            TextButton(onClick = onOpenSettings, content = ComposableSingletonsSetupDeviceActivity.openSettingsButtonText)
        }
    )
}

/**
 * The setup screen's blocking dialog for an invalid cashdesk serial ("Invalide
 * Kassenseriennummer"). It is the content of an AnimatedVisibility, hence the receiver.
 */
@Composable
fun AnimatedVisibilityScope.InvalidCashdeskSerialDialog() {
    ComposableSingletonsSetupDeviceActivity.invalidCashdeskSerialDialog(this)
}
