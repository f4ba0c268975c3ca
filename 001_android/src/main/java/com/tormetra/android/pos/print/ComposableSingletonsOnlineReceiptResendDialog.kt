/*
 * Holds the dialog's fixed Compose pieces, created once as lambdas so the same objects are reused
 * on every recomposition.
 */
package com.tormetra.android.pos.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnlineReceiptResendDialog {

    val startDateLabel: @Composable () -> Unit = {
        Text(text = "Startdatum")
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    val calendarIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CalendarToday,
            contentDescription = null
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons.
     */
    val sendLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Senden")
    }

    val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Abbrechen")
    }
}
