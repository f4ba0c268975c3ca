/*
 * Builds PrefUtils objects for Dagger from four providers. create stores the providers. get reads
 * one value from each and passes them to newInstance, which calls the PrefUtils constructor with
 * the arguments in the same order.
 */
package com.tormetra.android.pos.util;

import android.content.Context;

import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Keeps no instance of its own. Every get call creates a fresh PrefUtils, so this class alone
 * gives no single shared object.
 */
public final class PrefUtils_Factory implements Factory<PrefUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider;

  private final Provider<WicashPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private PrefUtils_Factory(Provider<Context> contextProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.wicloudApiServiceFactoryProvider = wicloudApiServiceFactoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
  }

  /**
   * Asks each provider for a value on every call, in constructor order: context, API service
   * factory, preferences repository, licence repository.
   */
  @Override
  public PrefUtils get() {
    return newInstance(contextProvider.get(), wicloudApiServiceFactoryProvider.get(), preferencesRepositoryProvider.get(), licenceRepositoryProvider.get());
  }

  /**
   * Only stores the four providers. Nothing is created or requested until get is called.
   */
  public static PrefUtils_Factory create(Provider<Context> contextProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider) {
    return new PrefUtils_Factory(contextProvider, wicloudApiServiceFactoryProvider, preferencesRepositoryProvider, licenceRepositoryProvider);
  }

  /**
   * Lets callers build a PrefUtils from ready objects, without any providers.
   */
  public static PrefUtils newInstance(Context context,
      WicloudApiServiceFactory wicloudApiServiceFactory,
      WicashPreferencesRepository preferencesRepository, LicenceRepository licenceRepository) {
    return new PrefUtils(context, wicloudApiServiceFactory, preferencesRepository, licenceRepository);
  }
}
