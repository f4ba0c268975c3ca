/*
 * Builds a WeighRepository for Dagger from preferences, the basket repository, four DAOs and the
 * licence repository, delegating to AppModule.providesWeighRepository. The component gets the
 * factory through create. Each get then asks every provider for a value and forwards the seven
 * results to the static method. That method rejects a null result from the module. The factory
 * caches nothing, so every get calls the module again.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.PersonDao;
import com.tormetra.android.pos.dao.ReceiptLayoutDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.repository.BasketRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.scale.WeighRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Factory extends Provider, so this instance serves wherever a Provider<WeighRepository> is
 * requested.
 */
public final class AppModule_ProvidesWeighRepositoryFactory implements Factory<WeighRepository> {
  private final AppModule module;

  /**
   * Supplies the WicashPreferencesRepository; the static method names the same value
   * wicashPreferencesRepository, but it is the same first argument.
   */
  private final Provider<WicashPreferencesRepository> prefRepoProvider;

  private final Provider<BasketRepository> basketRepositoryProvider;

  private final Provider<PersonDao> personDaoProvider;

  private final Provider<BoothDao> boothDaoProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  private final Provider<ReceiptLayoutDao> receiptLayoutDaoProvider;

  /**
   * Can be satisfied by the LicenceRepository factory in this package, which implements Provider.
   */
  private final Provider<LicenceRepository> licenceRepositoryProvider;

  /**
   * Private so instances come only from create; the seven providers must stay in the module
   * method's parameter order.
   */
  private AppModule_ProvidesWeighRepositoryFactory(AppModule module,
      Provider<WicashPreferencesRepository> prefRepoProvider,
      Provider<BasketRepository> basketRepositoryProvider, Provider<PersonDao> personDaoProvider,
      Provider<BoothDao> boothDaoProvider, Provider<SettingsDao> settingsDaoProvider,
      Provider<ReceiptLayoutDao> receiptLayoutDaoProvider,
      Provider<LicenceRepository> licenceRepositoryProvider) {
    this.module = module;
    this.prefRepoProvider = prefRepoProvider;
    this.basketRepositoryProvider = basketRepositoryProvider;
    this.personDaoProvider = personDaoProvider;
    this.boothDaoProvider = boothDaoProvider;
    this.settingsDaoProvider = settingsDaoProvider;
    this.receiptLayoutDaoProvider = receiptLayoutDaoProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
  }

  @Override
  public WeighRepository get() {
    // Arguments are resolved left to right on every call, from preferences through licence, so all
    // seven lookups run before the module method.
    return providesWeighRepository(module, prefRepoProvider.get(), basketRepositoryProvider.get(), personDaoProvider.get(), boothDaoProvider.get(), settingsDaoProvider.get(), receiptLayoutDaoProvider.get(), licenceRepositoryProvider.get());
  }

  /**
   * Only stores the providers, so no DAO or repository is created while the factory is wired.
   */
  public static AppModule_ProvidesWeighRepositoryFactory create(AppModule module,
      Provider<WicashPreferencesRepository> prefRepoProvider,
      Provider<BasketRepository> basketRepositoryProvider, Provider<PersonDao> personDaoProvider,
      Provider<BoothDao> boothDaoProvider, Provider<SettingsDao> settingsDaoProvider,
      Provider<ReceiptLayoutDao> receiptLayoutDaoProvider,
      Provider<LicenceRepository> licenceRepositoryProvider) {
    return new AppModule_ProvidesWeighRepositoryFactory(module, prefRepoProvider, basketRepositoryProvider, personDaoProvider, boothDaoProvider, settingsDaoProvider, receiptLayoutDaoProvider, licenceRepositoryProvider);
  }

  /**
   * Lets code that already holds all seven dependencies build the repository without providers,
   * using the same argument order as get.
   */
  public static WeighRepository providesWeighRepository(AppModule module,
      WicashPreferencesRepository wicashPreferencesRepository,
      BasketRepository basketRepository, PersonDao personDao, BoothDao boothDao,
      SettingsDao settingsDao, ReceiptLayoutDao receiptLayoutDao,
      LicenceRepository licenceRepository) {
    // A null from the module method raises a NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(module.providesWeighRepository(wicashPreferencesRepository, basketRepository, personDao, boothDao, settingsDao, receiptLayoutDao, licenceRepository));
  }
}
