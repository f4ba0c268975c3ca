/*
 * Runs one sync per WorkManager period by calling SyncService.sync with the application context
 * and false. It maps the returned boolean onto the worker's Result.
 */
package com.tormetra.android.synclog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic background sync that SyncApp.scheduleSyncService schedules: one sync as the sync
 * service runs it, without registering anew.
 */
public class SyncWorker extends Worker {

    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A failed sync is only recorded; the next period tries again.
     */
    @NonNull
    @Override
    public Result doWork() {
        // Failure is returned, not retry, so WorkManager starts no backoff reruns inside the
        // period.
        return SyncService.sync(getApplicationContext(), false) ? Result.success() : Result.failure();
    }
}
