/*
 * Supplies TokenWrapper instances to the injection graph by calling the module's
 * providesBearerToken with a repository taken from its provider. Each get call fetches the
 * repository and builds a new wrapper, with no caching in this class. The static helper rejects a
 * null result from the module through a Dagger precondition check. Instances are made only through
 * create, because the constructor is private.
 */
package com.tormetra.android.pos.print;

import com.tormetra.android.pos.repository.LicenceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class OnlineReceiptApiModule_ProvidesBearerTokenFactory implements Factory<TokenWrapper> {
  private final OnlineReceiptApiModule module;

  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private OnlineReceiptApiModule_ProvidesBearerTokenFactory(OnlineReceiptApiModule module,
      Provider<LicenceRepository> licenceRepositoryProvider) {
    this.module = module;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
  }

  @Override
  public TokenWrapper get() {
    return providesBearerToken(module, licenceRepositoryProvider.get());
  }

  public static OnlineReceiptApiModule_ProvidesBearerTokenFactory create(
      OnlineReceiptApiModule module, Provider<LicenceRepository> licenceRepositoryProvider) {
    return new OnlineReceiptApiModule_ProvidesBearerTokenFactory(module, licenceRepositoryProvider);
  }

  public static TokenWrapper providesBearerToken(OnlineReceiptApiModule instance,
      LicenceRepository licenceRepository) {
    return Preconditions.checkNotNullFromProvides(instance.providesBearerToken(licenceRepository));
  }
}
