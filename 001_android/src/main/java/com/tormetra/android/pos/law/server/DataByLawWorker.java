/*
 * A WorkManager background job that asks the injected helper to send the law-related data to the
 * server if active, then reports the run as finished. Dagger assisted injection supplies the
 * context and work parameters when the worker is created, and the helper comes from the dependency
 * graph.
 */
package com.tormetra.android.pos.law.server;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.law.wicash.WicashDataByLawHelper;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

public class DataByLawWorker extends Worker {
    private static final String TAG = "DataByLawWorker";

    private final WicashDataByLawHelper dataByLawHelper;

    @AssistedInject
    public DataByLawWorker(@Assisted Context context,
                           @Assisted WorkerParameters workerParams,
                           WicashDataByLawHelper dataByLawHelper) {
        super(context, workerParams);
        this.dataByLawHelper = dataByLawHelper;
    }

    @Override
    public Result doWork() {
        WiLog.d(TAG, "doWork: start");
        // Success is returned whatever the helper did, as long as the call returns without
        // throwing, so WorkManager schedules no retry based on the send's outcome.
        dataByLawHelper.sendToServerIfActive(false, false, getApplicationContext());
        return Result.success();
    }
}
