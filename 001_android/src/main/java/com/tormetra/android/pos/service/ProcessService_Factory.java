/*
 * Builds ProcessService objects for dependency injection by reading one context, licence
 * repository and SQLite helper from its providers each time an instance is requested.
 */
package com.tormetra.android.pos.service;

import android.content.Context;

import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProcessService_Factory implements Factory<ProcessService> {
  private final Provider<Context> contextProvider;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private final Provider<WiSQLiteOpenHelper> sqlHelperProvider;

  /**
   * Private, so create is the way to obtain a factory; the constructor only stores the three
   * providers.
   */
  private ProcessService_Factory(Provider<Context> contextProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<WiSQLiteOpenHelper> sqlHelperProvider) {
    this.contextProvider = contextProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
    this.sqlHelperProvider = sqlHelperProvider;
  }

  @Override
  public ProcessService get() {
    // Every call queries all three providers and constructs a new ProcessService; the factory
    // keeps no instance of its own.
    return newInstance(contextProvider.get(), licenceRepositoryProvider.get(), sqlHelperProvider.get());
  }

  public static ProcessService_Factory create(Provider<Context> contextProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<WiSQLiteOpenHelper> sqlHelperProvider) {
    return new ProcessService_Factory(contextProvider, licenceRepositoryProvider, sqlHelperProvider);
  }

  /**
   * Constructs directly from plain arguments, without providers; get also goes through here.
   */
  public static ProcessService newInstance(Context context, LicenceRepository licenceRepository,
      WiSQLiteOpenHelper sqlHelper) {
    return new ProcessService(context, licenceRepository, sqlHelper);
  }
}
