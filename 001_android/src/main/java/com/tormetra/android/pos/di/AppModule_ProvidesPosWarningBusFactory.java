/*
 * Supplies the PosWarningBus from AppModule.providesPosWarningBus, which takes no arguments, so
 * the factory holds just the module and rejects a null result.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.helper.PosWarningBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesPosWarningBusFactory implements Factory<PosWarningBus> {
  private final AppModule module;

  private AppModule_ProvidesPosWarningBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PosWarningBus get() {
    return providesPosWarningBus(module);
  }

  public static AppModule_ProvidesPosWarningBusFactory create(AppModule module) {
    return new AppModule_ProvidesPosWarningBusFactory(module);
  }

  public static PosWarningBus providesPosWarningBus(AppModule module) {
    // The product order factory in this package takes a Provider<PosWarningBus>, which this
    // factory can serve as.
    return Preconditions.checkNotNullFromProvides(module.providesPosWarningBus());
  }
}
