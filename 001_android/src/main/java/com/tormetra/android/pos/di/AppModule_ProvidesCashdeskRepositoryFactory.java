/*
 * Builds a CashdeskRepository for Dagger by collecting seven dependencies from their providers and
 * passing them to AppModule.providesCashdeskRepository. The component obtains an instance through
 * create and calls get whenever a CashdeskRepository is needed. Each get resolves every provider
 * at that moment and hands the results to the static method, which can also be called directly by
 * code that already holds the dependencies. The module's result is checked for null before it is
 * returned, and the factory keeps no built instance between calls.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.repository.CashdeskRepository;
import com.tormetra.android.pos.repository.CashdesknumberstateRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.TseUsageRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Factory extends Provider, so this object can be passed to any other factory that asks for a
 * Provider<CashdeskRepository>.
 */
public final class AppModule_ProvidesCashdeskRepositoryFactory implements Factory<CashdeskRepository> {
  /**
   * The module holds the actual construction logic; this class only gathers arguments and
   * delegates to it.
   */
  private final AppModule module;

  /**
   * Providers are stored instead of resolved objects so that no dependency is created before get
   * runs.
   */
  private final Provider<CashdeskDao> cashdeskDaoProvider;

  private final Provider<CashbookDao> cashbookDaoProvider;

  private final Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider;

  private final Provider<WicashPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private final Provider<TseUsageRepository> tseUsageRepositoryProvider;

  private final Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider;

  /**
   * Private so that instances come only from create; the parameter order here, in create, in get
   * and in the module method must stay aligned.
   */
  private AppModule_ProvidesCashdeskRepositoryFactory(AppModule module,
      Provider<CashdeskDao> cashdeskDaoProvider, Provider<CashbookDao> cashbookDaoProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<TseUsageRepository> tseUsageRepositoryProvider,
      Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider) {
    this.module = module;
    this.cashdeskDaoProvider = cashdeskDaoProvider;
    this.cashbookDaoProvider = cashbookDaoProvider;
    this.wicloudApiServiceFactoryProvider = wicloudApiServiceFactoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
    this.tseUsageRepositoryProvider = tseUsageRepositoryProvider;
    this.cashdesknumberstateRepositoryProvider = cashdesknumberstateRepositoryProvider;
  }

  @Override
  public CashdeskRepository get() {
    // Java evaluates arguments left to right, so the cash desk DAO provider is queried first and
    // the number state provider last; every call performs all seven lookups before the module
    // method runs.
    return providesCashdeskRepository(module, cashdeskDaoProvider.get(), cashbookDaoProvider.get(), wicloudApiServiceFactoryProvider.get(), preferencesRepositoryProvider.get(), licenceRepositoryProvider.get(), tseUsageRepositoryProvider.get(), cashdesknumberstateRepositoryProvider.get());
  }

  /**
   * Stores the providers without calling any of them, so creating the factory triggers no
   * dependency construction.
   */
  public static AppModule_ProvidesCashdeskRepositoryFactory create(AppModule module,
      Provider<CashdeskDao> cashdeskDaoProvider, Provider<CashbookDao> cashbookDaoProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<TseUsageRepository> tseUsageRepositoryProvider,
      Provider<CashdesknumberstateRepository> cashdesknumberstateRepositoryProvider) {
    return new AppModule_ProvidesCashdeskRepositoryFactory(module, cashdeskDaoProvider, cashbookDaoProvider, wicloudApiServiceFactoryProvider, preferencesRepositoryProvider, licenceRepositoryProvider, tseUsageRepositoryProvider, cashdesknumberstateRepositoryProvider);
  }

  /**
   * Lets a caller that already has all seven dependencies build the repository without going
   * through providers.
   */
  public static CashdeskRepository providesCashdeskRepository(AppModule module,
      CashdeskDao cashdeskDao, CashbookDao cashbookDao,
      WicloudApiServiceFactory wicloudApiServiceFactory,
      WicashPreferencesRepository preferencesRepository, LicenceRepository licenceRepository,
      TseUsageRepository tseUsageRepository,
      CashdesknumberstateRepository cashdesknumberstateRepository) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so get never hands out a null repository.
    return Preconditions.checkNotNullFromProvides(module.providesCashdeskRepository(cashdeskDao, cashbookDao, wicloudApiServiceFactory, preferencesRepository, licenceRepository, tseUsageRepository, cashdesknumberstateRepository));
  }
}
