package com.tormetra.android.pos.law.server;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Puts this worker's factory in the map Hilt's worker factory searches by class name.
 */
@Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
public interface DataByLawWorker_HiltModule {
  /**
   * The key must equal the worker's fully qualified class name. A rename without updating it stops
   * the worker from being built.
   */
  @Binds
  @IntoMap
  @StringKey("com.tormetra.android.pos.law.server.DataByLawWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      DataByLawWorker_AssistedFactory factory);
}
