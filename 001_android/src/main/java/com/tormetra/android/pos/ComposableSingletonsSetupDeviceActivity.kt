/*
 * Holds fixed composable lambdas for the register setup screen: German texts, a warning icon,
 * button labels and a blocking dialog. Since each lambda is stored once in an object, the same
 * instance is reused rather than rebuilt on recomposition. Receiver types tie each piece to its
 * slot: RowScope for button content, AnimatedVisibilityScope for the dialog.
 */
package com.tormetra.android.pos

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
object ComposableSingletonsSetupDeviceActivity {
    // Blocking dialog shown when the register could not be initialized; it cannot be dismissed.
    internal val invalidCashdeskSerialDialog: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            BasicAlertDialog(
                onDismissRequest = {},
                content = invalidCashdeskSerialText
            )
        }

    internal val noLicenceTitle: @Composable () -> Unit =
        {
            Text(
                "Lizenz ungültig",
                style = MaterialTheme.typography.headlineSmall
            )
        }

    internal val invalidCashdeskSerialText: @Composable () -> Unit =
        {
            Text("Die Kasse konnte nicht initialisiert werden.\nGrund: Invalide Kassenseriennummer\nBitte kontaktieren Sie den Support.")
        }

    internal val retryButtonText: @Composable RowScope.() -> Unit =
        {
            Text("Erneut versuchen")
        }

    internal val warningIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
        }

    internal val openSettingsButtonText: @Composable RowScope.() -> Unit =
        {
            Text("Einstellungen öffnen")
        }
}
