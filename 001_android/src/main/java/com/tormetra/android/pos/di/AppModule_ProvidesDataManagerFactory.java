/*
 * Builds the DataManager for Dagger from an Android Context and four other dependencies,
 * delegating the construction to AppModule.providesDataManager. The component creates the factory
 * through create. Each get then pulls one value from every provider and forwards them, in a fixed
 * order, to the static method. That method rejects a null result from the module. No instance is
 * cached here, so repeated get calls reach the module each time.
 */
package com.tormetra.android.pos.di;

import android.content.Context;

import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.fiscalisation.at.fiskaly.FiskalyApiControllerAT;
import com.tormetra.android.pos.law.wicash.WicashDataByLawHelper;
import com.tormetra.android.pos.service.ProcessService;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Usable wherever a Provider<DataManager> is expected, because Factory extends Provider.
 */
public final class AppModule_ProvidesDataManagerFactory implements Factory<DataManager> {
  private final AppModule module;

  /**
   * The Context comes from whatever provider the component binds for Context; this class does not
   * choose between application and activity contexts.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider;

  private final Provider<FiskalyApiControllerAT> fiskalyApiControllerATProvider;

  private final Provider<WicashDataByLawHelper> dataByLawHelperProvider;

  private final Provider<ProcessService> processServiceProvider;

  /**
   * Only reachable through create; keep the five providers in the same order as the module
   * method's parameters.
   */
  private AppModule_ProvidesDataManagerFactory(AppModule module,
      Provider<Context> contextProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<FiskalyApiControllerAT> fiskalyApiControllerATProvider,
      Provider<WicashDataByLawHelper> dataByLawHelperProvider,
      Provider<ProcessService> processServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.wicloudApiServiceFactoryProvider = wicloudApiServiceFactoryProvider;
    this.fiskalyApiControllerATProvider = fiskalyApiControllerATProvider;
    this.dataByLawHelperProvider = dataByLawHelperProvider;
    this.processServiceProvider = processServiceProvider;
  }

  @Override
  public DataManager get() {
    // Arguments are resolved left to right, from the Context through to the ProcessService, on
    // every call.
    return providesDataManager(module, contextProvider.get(), wicloudApiServiceFactoryProvider.get(), fiskalyApiControllerATProvider.get(), dataByLawHelperProvider.get(), processServiceProvider.get());
  }

  public static AppModule_ProvidesDataManagerFactory create(AppModule module,
      Provider<Context> contextProvider,
      Provider<WicloudApiServiceFactory> wicloudApiServiceFactoryProvider,
      Provider<FiskalyApiControllerAT> fiskalyApiControllerATProvider,
      Provider<WicashDataByLawHelper> dataByLawHelperProvider,
      Provider<ProcessService> processServiceProvider) {
    return new AppModule_ProvidesDataManagerFactory(module, contextProvider, wicloudApiServiceFactoryProvider, fiskalyApiControllerATProvider, dataByLawHelperProvider, processServiceProvider);
  }

  /**
   * Direct entry point for code that already owns the five dependencies and does not need
   * providers.
   */
  public static DataManager providesDataManager(AppModule module, Context context,
      WicloudApiServiceFactory wicloudApiServiceFactory,
      FiskalyApiControllerAT fiskalyApiControllerAT, WicashDataByLawHelper dataByLawHelper,
      ProcessService processService) {
    // A null from the module method raises a NullPointerException here rather than reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(module.providesDataManager(context, wicloudApiServiceFactory, fiskalyApiControllerAT, dataByLawHelper, processService));
  }
}
