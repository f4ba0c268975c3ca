/*
 * Shows a modal dialog with a Compose body that starts at the first day of the current year and
 * hands the chosen date to the caller's listener as a millisecond value. The Compose callbacks
 * reach the dialog through a variable that is assigned only after the view is built.
 */
package com.tormetra.android.pos.print

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tormetra.android.pos.ui.theme.WiandroidposappTheme
import java.time.LocalDate
import java.util.UUID

object OnlineReceiptResendDialog {

    fun interface OnStartListener {
        /**
         * The returned UUID becomes the result of the onStart lambda given to ResendDialogContent.
         */
        fun onStart(selectedDateMillis: Long): UUID
    }

    @JvmStatic
    fun show(context: Context, onStartListener: OnStartListener) {
        val firstDayOfYear = firstDayOfCurrentYear()

        // Stays null until the builder chain below finishes, so the callbacks use safe calls and
        // do nothing if fired earlier.
        var dialog: AlertDialog? = null

        val composeView = ComposeView(context).apply {
            // Frees the composition when the dialog window detaches the view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            setContent {
                WiandroidposappTheme {
                    ResendDialogContent(
                        initialDate = firstDayOfYear,
                        onDismiss = { dialog?.dismiss() },
                        onStart = { selectedDate ->
                            onStartListener.onStart(
                                selectedDate.toLocalStartOfDayMillis()
                            )
                        },
                        onCanDismissChanged = { cancelable ->
                            dialog?.setCancelable(cancelable)
                            dialog?.setCanceledOnTouchOutside(cancelable)
                        }
                    )
                }
            }
        }

        dialog = MaterialAlertDialogBuilder(context)
            .setView(composeView)
            .create()
            .also(AlertDialog::initializeViewTreeOwners) // appcompat 1.6 dialogs leave them unset, which ComposeView needs
            .also(AlertDialog::show)
    }

    private fun firstDayOfCurrentYear(): LocalDate {
        // Uses the system clock and default time zone, and any day maps to January 1 of its year.
        return LocalDate.now().withDayOfYear(1)
    }
}
