/*
 * Draws the dialog for re-sending one day's online receipts and follows the background job it
 * starts. ResendDialogContent keeps the chosen date and the job id that onStart returns when the
 * send button is pressed. ResendProgress then observes that job in WorkManager, shows its counts
 * and reports back when it ends, so the dialog becomes dismissible again. The host learns through
 * onCanDismissChanged whether dismissal is allowed. The helpers at the end keep the picker's UTC
 * millis apart from the local calendar day.
 */
package com.tormetra.android.pos.print

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * onStart must start the job and return its WorkManager id, since ResendProgress looks the work up
 * by that id.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
internal fun ResendDialogContent(
        initialDate: LocalDate,
        onDismiss: () -> Unit,
        onStart: (LocalDate) -> UUID,
        onCanDismissChanged: (Boolean) -> Unit
) {
    // remember has no key, so a later change of initialDate does not reset the user's choice.
    var selectedDate by remember { mutableStateOf(initialDate) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Null until the send button is pressed; after that it holds the job's id for as long as the
    // dialog stays composed.
    var workId by remember { mutableStateOf<UUID?>(null) }
    // Set only through ResendProgress's onFinished callback.
    var finished by remember { mutableStateOf(false) }
    // Fixed to Locale.GERMANY, so the field shows the German medium date style whatever the device
    // locale.
    val format = remember { DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY) }
    // Counts as started only while a job is running, so the dialog can be dismissed before
    // starting and again once the job has finished.
    val started = workId != null && !finished
    val canDismiss = !started

    // Keyed on canDismiss, so the host is told again on every change and can block outside
    // dismissal during a run.
    DisposableEffect(canDismiss) {
        // Also runs on the first composition, so the host learns the starting state, dismissible,
        // at once.
        onCanDismissChanged(canDismiss)
        onDispose {}
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Onlinebons erneut senden", style = MaterialTheme.typography.headlineSmall)
        Spacer(modifier = Modifier.height(8.dp))
        Box(modifier = Modifier.fillMaxWidth()) {
            // The date is converted at local midnight, so the formatted day is the selected one in
            // the device's zone.
            OutlinedTextField(
                value = format.format(Date.from(selectedDate.atStartOfDay(ZoneId.systemDefault()).toInstant())),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = !started,
                label = { Text("Datum") },
                trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                readOnly = true
            )
            // Overlay that opens the date picker, since the read-only field itself takes no clicks
            Box(modifier = Modifier.matchParentSize().clickable(enabled = !started) { showDatePicker = true })
        }
        // Draws nothing until a job exists, since ResendProgress returns at once on a null id.
        ResendProgress(workId = workId, onFinished = { finished = true })
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Reads "Abbrechen" before a run and "Schließen" once a job exists; disabled while the
            // job runs.
            TextButton(onClick = onDismiss, enabled = canDismiss) { Text(if (workId == null) "Abbrechen" else "Schließen") }
            // Enabled only while workId is null, so each dialog starts at most one job.
            TextButton(
                onClick = {
                    finished = false
                    workId = onStart(selectedDate)
                },
                enabled = workId == null
            ) { Text("Online-Bons senden") }
        }
    }
    // The picker stays closed while a job runs, so the date cannot change mid-send.
    if (showDatePicker && !started) {
        // Remembered only while the picker is shown, so each opening starts from the current
        // selectedDate.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDate.toDatePickerMillis())
        // OK keeps the previous date when the picker has no selection; "Abbrechen" and an outside
        // tap only close the picker.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedDate = datePickerState.selectedDateMillis?.toLocalDateFromDatePicker() ?: selectedDate
                    showDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("Abbrechen") } }
        ) { DatePicker(state = datePickerState) }
    }
}

/**
 * Observes one WorkManager job by id and turns its progress or output data into German status
 * lines.
 */
@Composable
private fun ResendProgress(workId: UUID?, onFinished: () -> Unit) {
    // Returns before any state or effect is set up, so no observer exists while no job is known.
    if (workId == null) return
    val context = LocalContext.current
    // The lifecycle owner bounds the observation: LiveData stops delivering once the owner is
    // destroyed.
    val owner = LocalLifecycleOwner.current
    // Keyed on workId, so a new job starts from zero instead of inheriting the previous job's
    // counts.
    var sent by remember(workId) { mutableStateOf(0) }
    var processed by remember(workId) { mutableStateOf(0) }
    var failed by remember(workId) { mutableStateOf(0) }
    var total by remember(workId) { mutableStateOf(0) }
    // Null until the first emission; the texts below then treat the job as not finished.
    var status by remember(workId) { mutableStateOf<WorkInfo.State?>(null) }

    // Removing the observer on dispose stops an old job or lifecycle owner from writing into this
    // state.
    DisposableEffect(workId, owner) {
        // LiveData hands its latest WorkInfo to a newly active observer, so the state fills even
        // when the job ended before observing began.
        val liveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId)
        val observer = Observer<WorkInfo?> { info ->
            if (info != null) {
                status = info.state
                // WorkManager clears progress once work ends, so final counts come from the output
                // data and live counts from progress.
                val data = if (info.state.isFinished) info.outputData else info.progress
                // Each current count is the default, so a key missing from one emission keeps the
                // last value instead of dropping to zero.
                processed = data.getInt("processed_count", processed)
                sent = data.getInt("sent_count", sent)
                failed = data.getInt("failed_count", failed)
                total = data.getInt("total_count", total)
                // Runs on every emission after the job finishes, which is harmless because it only
                // sets a flag.
                if (info.state.isFinished) onFinished()
            }
        }
        // Delivery happens on the main thread and only while the owner is at least started, so the
        // Compose state is written from the main thread.
        liveData.observe(owner, observer)
        onDispose { liveData.removeObserver(observer) }
    }

    val progressText = when {
        // For example, processed 3 and total 10 shows "3 von 10 Onlinebons verarbeitet".
        total > 0 -> "$processed von $total Onlinebons verarbeitet"
        // A job that finished without reporting a total found no receipts to send.
        status?.isFinished == true -> "0 von 0 Onlinebons verarbeitet"
        else -> "Onlinebons werden ermittelt..."
    }
    // Enqueued, running, blocked and a null status show no status line.
    val statusText = when (status) {
        WorkInfo.State.SUCCEEDED -> "Versand abgeschlossen"
        WorkInfo.State.FAILED -> "Versand fehlgeschlagen"
        WorkInfo.State.CANCELLED -> "Versand abgebrochen"
        else -> null
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(progressText, style = MaterialTheme.typography.bodyMedium)
        // The count line appears once a total is known or the job has ended, so a job without
        // receipts still shows zero counts.
        if (total > 0 || status?.isFinished == true) {
            Text("Gesendet: $sent | Fehlgeschlagen: $failed", style = MaterialTheme.typography.bodySmall)
        }
        statusText?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

// The date picker works with UTC midnight millis
private fun LocalDate.toDatePickerMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Reads the picker's millis in UTC to match toDatePickerMillis. Reading them in a zone behind UTC
 * would place UTC midnight on the previous local evening and shift the date back a day.
 */
private fun Long.toLocalDateFromDatePicker(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * Local midnight, unlike the picker's UTC midnight. In UTC+1 this is 3,600,000 ms earlier than
 * toDatePickerMillis for the same date.
 */
internal fun LocalDate.toLocalStartOfDayMillis(): Long =
    atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
