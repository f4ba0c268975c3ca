/*
 * Supplies ShiftChangeViewModelV2 objects for dependency injection from sixteen providers. Three
 * of them feed the constructor through newInstance. The other thirteen are handed, one after
 * another, to static inject methods on ShiftChangeViewModelV2_MembersInjector once the object
 * exists. The factory holds only the providers and keeps no view model, so each get call yields a
 * newly constructed instance. The ProcessService provider links this view model to the process
 * service in the same package tree.
 */
package com.tormetra.android.pos.shiftchange.v2;

import android.app.Application;

import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.CashdeskCountingProtocolRepository;
import com.tormetra.android.pos.repository.CashtransitRepository;
import com.tormetra.android.pos.repository.LocationStockRepository;
import com.tormetra.android.pos.repository.PersonMobileRepository;
import com.tormetra.android.pos.repository.PrincipalRepository;
import com.tormetra.android.pos.repository.SafebagprotocolRepository;
import com.tormetra.android.pos.repository.ShiftChangeRepository;
import com.tormetra.android.pos.repository.TransferRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.repository.WorkflowRepository;
import com.tormetra.android.pos.service.ProcessService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShiftChangeViewModelV2_Factory implements Factory<ShiftChangeViewModelV2> {
  /**
   * Supplies the constructor's first argument; the preferences and data manager providers below
   * supply the other two.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<WicashPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<DataManager> dataManagerProvider;

  /**
   * This provider and every one after it are used only for injection after construction, never by
   * the constructor.
   */
  private final Provider<CashtransitRepository> cashtransitRepositoryProvider;

  private final Provider<ShiftChangeRepository> shiftChangeRepositoryProvider;

  private final Provider<PersonMobileRepository> personRepositoryProvider;

  private final Provider<TransferRepository> transferRepositoryProvider;

  /**
   * Has the same type as ccpRepositoryProvider, but both are kept and each feeds its own inject
   * call. Whether they deliver the same object depends on what the two providers return.
   */
  private final Provider<CashdeskCountingProtocolRepository> cashdeskCountingProtocolRepositoryProvider;

  private final Provider<CashbookRepository> cashbookRepositoryProvider;

  private final Provider<WorkflowRepository> workflowRepositoryProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  private final Provider<LocationStockRepository> locationStockRepositoryProvider;

  /**
   * Second provider of CashdeskCountingProtocolRepository; it feeds injectCcpRepository rather
   * than injectCashdeskCountingProtocolRepository.
   */
  private final Provider<CashdeskCountingProtocolRepository> ccpRepositoryProvider;

  private final Provider<PrincipalRepository> principalRepositoryProvider;

  private final Provider<SafebagprotocolRepository> safebagprotocolRepositoryProvider;

  /**
   * Supplies the ProcessService instance; get passes it to the view model last.
   */
  private final Provider<ProcessService> processServiceProvider;

  /**
   * Private; callers obtain a factory through create, which passes the sixteen providers in this
   * same order.
   */
  private ShiftChangeViewModelV2_Factory(Provider<Application> applicationProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<CashtransitRepository> cashtransitRepositoryProvider,
      Provider<ShiftChangeRepository> shiftChangeRepositoryProvider,
      Provider<PersonMobileRepository> personRepositoryProvider,
      Provider<TransferRepository> transferRepositoryProvider,
      Provider<CashdeskCountingProtocolRepository> cashdeskCountingProtocolRepositoryProvider,
      Provider<CashbookRepository> cashbookRepositoryProvider,
      Provider<WorkflowRepository> workflowRepositoryProvider,
      Provider<SettingsDao> settingsDaoProvider,
      Provider<LocationStockRepository> locationStockRepositoryProvider,
      Provider<CashdeskCountingProtocolRepository> ccpRepositoryProvider,
      Provider<PrincipalRepository> principalRepositoryProvider,
      Provider<SafebagprotocolRepository> safebagprotocolRepositoryProvider,
      Provider<ProcessService> processServiceProvider) {
    // Only stores the providers; none of them is queried until get runs.
    this.applicationProvider = applicationProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.cashtransitRepositoryProvider = cashtransitRepositoryProvider;
    this.shiftChangeRepositoryProvider = shiftChangeRepositoryProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.transferRepositoryProvider = transferRepositoryProvider;
    this.cashdeskCountingProtocolRepositoryProvider = cashdeskCountingProtocolRepositoryProvider;
    this.cashbookRepositoryProvider = cashbookRepositoryProvider;
    this.workflowRepositoryProvider = workflowRepositoryProvider;
    this.settingsDaoProvider = settingsDaoProvider;
    this.locationStockRepositoryProvider = locationStockRepositoryProvider;
    this.ccpRepositoryProvider = ccpRepositoryProvider;
    this.principalRepositoryProvider = principalRepositoryProvider;
    this.safebagprotocolRepositoryProvider = safebagprotocolRepositoryProvider;
    this.processServiceProvider = processServiceProvider;
  }

  @Override
  public ShiftChangeViewModelV2 get() {
    // The object is built from three providers first. Everything injected below arrives only after
    // the constructor has returned, so the constructor cannot rely on those values.
    ShiftChangeViewModelV2 instance = newInstance(applicationProvider.get(), preferencesRepositoryProvider.get(), dataManagerProvider.get());
    // Each inject call asks its provider for a value at that moment, and the calls run in the
    // order written here, from the cashtransit repository to the process service.
    ShiftChangeViewModelV2_MembersInjector.injectCashtransitRepository(instance, cashtransitRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectShiftChangeRepository(instance, shiftChangeRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectPersonRepository(instance, personRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectTransferRepository(instance, transferRepositoryProvider.get());
    // Receives the first CashdeskCountingProtocolRepository provider; the second one goes to
    // injectCcpRepository further down.
    ShiftChangeViewModelV2_MembersInjector.injectCashdeskCountingProtocolRepository(instance, cashdeskCountingProtocolRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectCashbookRepository(instance, cashbookRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectWorkflowRepository(instance, workflowRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectSettingsDao(instance, settingsDaoProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectLocationStockRepository(instance, locationStockRepositoryProvider.get());
    // Receives the second CashdeskCountingProtocolRepository provider, independent of the one used
    // for injectCashdeskCountingProtocolRepository above.
    ShiftChangeViewModelV2_MembersInjector.injectCcpRepository(instance, ccpRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectPrincipalRepository(instance, principalRepositoryProvider.get());
    ShiftChangeViewModelV2_MembersInjector.injectSafebagprotocolRepository(instance, safebagprotocolRepositoryProvider.get());
    // Injected last, so the process service is the final value to arrive before the instance is
    // returned.
    ShiftChangeViewModelV2_MembersInjector.injectProcessService(instance, processServiceProvider.get());
    // Returned only after all thirteen injections have run; if any provider throws, the exception
    // propagates and no instance leaves this method.
    return instance;
  }

  /**
   * Takes the providers by position. Two parameters share the CashdeskCountingProtocolRepository
   * type, so swapping them still compiles but changes which inject call receives which provider.
   */
  public static ShiftChangeViewModelV2_Factory create(Provider<Application> applicationProvider,
      Provider<WicashPreferencesRepository> preferencesRepositoryProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<CashtransitRepository> cashtransitRepositoryProvider,
      Provider<ShiftChangeRepository> shiftChangeRepositoryProvider,
      Provider<PersonMobileRepository> personRepositoryProvider,
      Provider<TransferRepository> transferRepositoryProvider,
      Provider<CashdeskCountingProtocolRepository> cashdeskCountingProtocolRepositoryProvider,
      Provider<CashbookRepository> cashbookRepositoryProvider,
      Provider<WorkflowRepository> workflowRepositoryProvider,
      Provider<SettingsDao> settingsDaoProvider,
      Provider<LocationStockRepository> locationStockRepositoryProvider,
      Provider<CashdeskCountingProtocolRepository> ccpRepositoryProvider,
      Provider<PrincipalRepository> principalRepositoryProvider,
      Provider<SafebagprotocolRepository> safebagprotocolRepositoryProvider,
      Provider<ProcessService> processServiceProvider) {
    return new ShiftChangeViewModelV2_Factory(applicationProvider, preferencesRepositoryProvider, dataManagerProvider, cashtransitRepositoryProvider, shiftChangeRepositoryProvider, personRepositoryProvider, transferRepositoryProvider, cashdeskCountingProtocolRepositoryProvider, cashbookRepositoryProvider, workflowRepositoryProvider, settingsDaoProvider, locationStockRepositoryProvider, ccpRepositoryProvider, principalRepositoryProvider, safebagprotocolRepositoryProvider, processServiceProvider);
  }

  /**
   * Runs the constructor alone, so an instance made here directly gets none of the thirteen
   * injections that get performs.
   */
  public static ShiftChangeViewModelV2 newInstance(Application application,
      WicashPreferencesRepository preferencesRepository, DataManager dataManager) {
    return new ShiftChangeViewModelV2(application, preferencesRepository, dataManager);
  }
}
