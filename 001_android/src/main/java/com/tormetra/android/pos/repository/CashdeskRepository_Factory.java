/*
 * Dagger-style factory that builds CashdeskRepository from eight providers, one per constructor
 * dependency. create stores the providers, get pulls one instance from each and passes them to
 * newInstance, which calls the injected constructor directly.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.util.SerialnumberHelper;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CashdeskRepository_Factory implements Factory<CashdeskRepository> {
  // Each provider is stored unresolved; its value is only requested when get runs.
  private final Provider<CashdeskDao> cashdeskDaoProvider;

  private final Provider<CashbookDao> cashbookDaoProvider;

  private final Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider;

  private final Provider<WicashPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private final Provider<TseUsageRepository> tseUsageRepositoryProvider;

  private final Provider<SerialnumberHelper> serialnumberHelperProvider;

  private final Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider;

  // Private, so instances come only from create.
  private CashdeskRepository_Factory(Provider<CashdeskDao> cashdeskDaoProvider,
      Provider<CashbookDao> cashbookDaoProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<TseUsageRepository> tseUsageRepositoryProvider,
      Provider<SerialnumberHelper> serialnumberHelperProvider,
      Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider) {
    this.cashdeskDaoProvider = cashdeskDaoProvider;
    this.cashbookDaoProvider = cashbookDaoProvider;
    this.wicloudApiServiceFactoryProvider = wicloudApiServiceFactoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
    this.tseUsageRepositoryProvider = tseUsageRepositoryProvider;
    this.serialnumberHelperProvider = serialnumberHelperProvider;
    this.cashdesknumberstateRepositoryProvider = cashdesknumberstateRepositoryProvider;
  }

  @Override
  public CashdeskRepository get() {
    // Every call asks each provider again and builds a new repository; reuse of a single instance,
    // as the Singleton annotation implies, must come from whatever holds this factory.
    return newInstance(cashdeskDaoProvider.get(), cashbookDaoProvider.get(), wicloudApiServiceFactoryProvider.get(), preferencesRepositoryProvider.get(), licenceRepositoryProvider.get(), tseUsageRepositoryProvider.get(), serialnumberHelperProvider.get(), cashdesknumberstateRepositoryProvider.get());
  }

  public static CashdeskRepository_Factory create(Provider<CashdeskDao> cashdeskDaoProvider,
      Provider<CashbookDao> cashbookDaoProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<TseUsageRepository> tseUsageRepositoryProvider,
      Provider<SerialnumberHelper> serialnumberHelperProvider,
      Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider) {
    return new CashdeskRepository_Factory(cashdeskDaoProvider, cashbookDaoProvider, wicloudApiServiceFactoryProvider, preferencesRepositoryProvider, licenceRepositoryProvider, tseUsageRepositoryProvider, serialnumberHelperProvider, cashdesknumberstateRepositoryProvider);
  }

  // Lets callers build the repository from ready dependencies without providers; the argument
  // order matches the constructor exactly.
  public static CashdeskRepository newInstance(CashdeskDao cashdeskDao, CashbookDao cashbookDao,
      WicloudApiServiceFactory wicloudApiServiceFactory,
      WicashPreferencesRepository preferencesRepository, LicenceRepository licenceRepository,
      TseUsageRepository tseUsageRepository, SerialnumberHelper serialnumberHelper,
      CashdesknumberstateRepository cashdesknumberstateRepository) {
    return new CashdeskRepository(cashdeskDao, cashbookDao, wicloudApiServiceFactory, preferencesRepository, licenceRepository, tseUsageRepository, serialnumberHelper, cashdesknumberstateRepository);
  }
}
