/*
 * Sits between WorkManager and the generated DataByLawWorker_Factory: Hilt's worker factory picks
 * this instance by the worker's class name and calls create, which hands the context and
 * parameters straight to the delegate. The static methods wrap one instance in a Dagger provider.
 */
package com.tormetra.android.pos.law.server;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Passes creation on to the delegate factory, which adds the injected dependencies to the context
 * and parameters.
 */
public final class DataByLawWorker_AssistedFactory_Impl implements DataByLawWorker_AssistedFactory {
  private final DataByLawWorker_Factory delegateFactory;

  /**
   * Package-private, so code outside this package gets an instance only through the static create
   * methods.
   */
  DataByLawWorker_AssistedFactory_Impl(
      DataByLawWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DataByLawWorker create(Context context, WorkerParameters parameters) {
    return delegateFactory.get(context, parameters);
  }

  /**
   * Every call wraps a new instance around the same delegate factory.
   */
  public static Provider<DataByLawWorker_AssistedFactory> create(
      DataByLawWorker_Factory delegateFactory) {
    // InstanceFactory turns the new object into a constant provider, so every get on that provider
    // returns this same factory.
    return InstanceFactory.create(new DataByLawWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as the other create method, but typed for Dagger's own Provider interface.
   */
  public static dagger.internal.Provider<DataByLawWorker_AssistedFactory> createFactoryProvider(
      DataByLawWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DataByLawWorker_AssistedFactory_Impl(delegateFactory));
  }
}
