/*
 * Supplies the LicenceRepository from AppModule.providesLicenceRepository, which takes no
 * arguments, so the factory holds only the module and rejects a null result.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.repository.LicenceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesLicenceRepositoryFactory implements Factory<LicenceRepository> {
  private final AppModule module;

  private AppModule_ProvidesLicenceRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LicenceRepository get() {
    return providesLicenceRepository(module);
  }

  public static AppModule_ProvidesLicenceRepositoryFactory create(AppModule module) {
    return new AppModule_ProvidesLicenceRepositoryFactory(module);
  }

  /**
   * Other factories in this package take a Provider<LicenceRepository>, and this factory can fill
   * that role.
   */
  public static LicenceRepository providesLicenceRepository(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.providesLicenceRepository());
  }
}
