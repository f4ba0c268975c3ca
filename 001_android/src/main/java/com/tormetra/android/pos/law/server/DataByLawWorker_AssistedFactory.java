package com.tormetra.android.pos.law.server;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Lets Hilt build this worker from WorkManager's context and parameters.
 */
@AssistedFactory
public interface DataByLawWorker_AssistedFactory extends
		WorkerAssistedFactory<DataByLawWorker> {
}
