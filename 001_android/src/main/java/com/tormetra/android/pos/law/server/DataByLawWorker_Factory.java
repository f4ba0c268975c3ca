/*
 * Builds DataByLawWorker instances by combining the per-run Context and WorkerParameters passed to
 * get with a helper drawn from the provider at that moment. The constructor is private, so the
 * factory is obtained only through create. newInstance is the plain constructor call and needs no
 * provider.
 */
package com.tormetra.android.pos.law.server;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.tormetra.android.pos.law.wicash.WicashDataByLawHelper;

import dagger.internal.Provider;

public final class DataByLawWorker_Factory {
    private final Provider<WicashDataByLawHelper> dataByLawHelperProvider;

    private DataByLawWorker_Factory(
            Provider<WicashDataByLawHelper> dataByLawHelperProvider) {
        this.dataByLawHelperProvider = dataByLawHelperProvider;
    }

    public DataByLawWorker get(Context context, WorkerParameters workerParameters) {
        // The provider is asked again for each worker; whether that yields a new helper or a
        // shared one depends on how the provider is bound.
        return newInstance(context, workerParameters, dataByLawHelperProvider.get());
    }

    public static DataByLawWorker_Factory create(
            Provider<WicashDataByLawHelper> dataByLawHelperProvider) {
        return new DataByLawWorker_Factory(dataByLawHelperProvider);
    }

    public static DataByLawWorker newInstance(Context context, WorkerParameters workerParameters,
                                              WicashDataByLawHelper dataByLawHelper) {
        return new DataByLawWorker(context, workerParameters, dataByLawHelper);
    }
}
