/*
 * Fills the thirteen dependency fields of an already built ShiftChangeViewModelV2, taking each
 * value from a Dagger Provider. create captures the providers once. Each injectMembers call then
 * asks every provider for a value and passes it to the matching static inject method, which does
 * nothing but assign one field. The static inject methods also work on their own, so a single
 * field can be set without touching the rest. Two providers share the type
 * CashdeskCountingProtocolRepository and feed two different fields, so only their position in
 * create and in the constructor tells them apart.
 */
package com.tormetra.android.pos.shiftchange.v2;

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
import com.tormetra.android.pos.repository.WorkflowRepository;
import com.tormetra.android.pos.service.ProcessService;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Holds one provider per injected field. The providers are fixed at construction and only read,
 * never replaced, so one injector can serve any number of view model instances.
 */
public final class ShiftChangeViewModelV2_MembersInjector implements MembersInjector<ShiftChangeViewModelV2> {
  private final Provider<CashtransitRepository> cashtransitRepositoryProvider;

  private final Provider<ShiftChangeRepository> shiftChangeRepositoryProvider;

  private final Provider<PersonMobileRepository> personRepositoryProvider;

  private final Provider<TransferRepository> transferRepositoryProvider;

  /**
   * Same type as ccpRepositoryProvider. This one is the fifth argument of create and ends up in
   * the field cashdeskCountingProtocolRepository.
   */
  private final Provider<CashdeskCountingProtocolRepository> cashdeskCountingProtocolRepositoryProvider;

  private final Provider<CashbookRepository> cashbookRepositoryProvider;

  private final Provider<WorkflowRepository> workflowRepositoryProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  private final Provider<LocationStockRepository> locationStockRepositoryProvider;

  /**
   * Tenth argument of create, feeding the field ccpRepository. Swapping it with the fifth argument
   * would still compile, because both have the same type.
   */
  private final Provider<CashdeskCountingProtocolRepository> ccpRepositoryProvider;

  private final Provider<PrincipalRepository> principalRepositoryProvider;

  private final Provider<SafebagprotocolRepository> safebagprotocolRepositoryProvider;

  private final Provider<ProcessService> processServiceProvider;

  /**
   * Private, so create is the only way to build an injector. The arguments are stored as given,
   * with no null checks.
   */
  private ShiftChangeViewModelV2_MembersInjector(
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
    // Each provider is stored in the field of the same name as its parameter. For the two
    // providers of equal type, that name is the only link to the right view model field.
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

  /**
   * Calls get() once on each provider, in field declaration order, and assigns the results.
   * Whether two calls return the same object is up to each provider, not this class. If a get()
   * throws, the fields after it keep their previous values.
   */
  @Override
  public void injectMembers(ShiftChangeViewModelV2 instance) {
    injectCashtransitRepository(instance, cashtransitRepositoryProvider.get());
    injectShiftChangeRepository(instance, shiftChangeRepositoryProvider.get());
    injectPersonRepository(instance, personRepositoryProvider.get());
    injectTransferRepository(instance, transferRepositoryProvider.get());
    injectCashdeskCountingProtocolRepository(instance, cashdeskCountingProtocolRepositoryProvider.get());
    injectCashbookRepository(instance, cashbookRepositoryProvider.get());
    injectWorkflowRepository(instance, workflowRepositoryProvider.get());
    injectSettingsDao(instance, settingsDaoProvider.get());
    injectLocationStockRepository(instance, locationStockRepositoryProvider.get());
    injectCcpRepository(instance, ccpRepositoryProvider.get());
    injectPrincipalRepository(instance, principalRepositoryProvider.get());
    injectSafebagprotocolRepository(instance, safebagprotocolRepositoryProvider.get());
    injectProcessService(instance, processServiceProvider.get());
  }

  /**
   * Static entry point. The argument order must match the constructor exactly, since the providers
   * are matched by position, not by type.
   */
  public static MembersInjector<ShiftChangeViewModelV2> create(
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
    return new ShiftChangeViewModelV2_MembersInjector(cashtransitRepositoryProvider, shiftChangeRepositoryProvider, personRepositoryProvider, transferRepositoryProvider, cashdeskCountingProtocolRepositoryProvider, cashbookRepositoryProvider, workflowRepositoryProvider, settingsDaoProvider, locationStockRepositoryProvider, ccpRepositoryProvider, principalRepositoryProvider, safebagprotocolRepositoryProvider, processServiceProvider);
  }

  /**
   * Each inject method writes straight to a field of the view model, so those fields cannot be
   * private. The value is stored as passed, null included.
   */
  public static void injectCashtransitRepository(ShiftChangeViewModelV2 instance,
      CashtransitRepository cashtransitRepository) {
    instance.cashtransitRepository = cashtransitRepository;
  }

  public static void injectShiftChangeRepository(ShiftChangeViewModelV2 instance,
      ShiftChangeRepository shiftChangeRepository) {
    instance.shiftChangeRepository = shiftChangeRepository;
  }

  public static void injectPersonRepository(ShiftChangeViewModelV2 instance,
      PersonMobileRepository personRepository) {
    instance.personRepository = personRepository;
  }

  public static void injectTransferRepository(ShiftChangeViewModelV2 instance,
      TransferRepository transferRepository) {
    instance.transferRepository = transferRepository;
  }

  /**
   * Sets a field of the same type as injectCcpRepository does, but a different field. Nothing here
   * makes the two fields hold the same object.
   */
  public static void injectCashdeskCountingProtocolRepository(ShiftChangeViewModelV2 instance,
      CashdeskCountingProtocolRepository cashdeskCountingProtocolRepository) {
    instance.cashdeskCountingProtocolRepository = cashdeskCountingProtocolRepository;
  }

  public static void injectCashbookRepository(ShiftChangeViewModelV2 instance,
      CashbookRepository cashbookRepository) {
    instance.cashbookRepository = cashbookRepository;
  }

  public static void injectWorkflowRepository(ShiftChangeViewModelV2 instance,
      WorkflowRepository workflowRepository) {
    instance.workflowRepository = workflowRepository;
  }

  public static void injectSettingsDao(ShiftChangeViewModelV2 instance, SettingsDao settingsDao) {
    instance.settingsDao = settingsDao;
  }

  public static void injectLocationStockRepository(ShiftChangeViewModelV2 instance,
      LocationStockRepository locationStockRepository) {
    instance.locationStockRepository = locationStockRepository;
  }

  /**
   * Fills ccpRepository independently of cashdeskCountingProtocolRepository. The value comes from
   * whichever provider was passed tenth to create.
   */
  public static void injectCcpRepository(ShiftChangeViewModelV2 instance,
      CashdeskCountingProtocolRepository ccpRepository) {
    instance.ccpRepository = ccpRepository;
  }

  public static void injectPrincipalRepository(ShiftChangeViewModelV2 instance,
      PrincipalRepository principalRepository) {
    instance.principalRepository = principalRepository;
  }

  public static void injectSafebagprotocolRepository(ShiftChangeViewModelV2 instance,
      SafebagprotocolRepository safebagprotocolRepository) {
    instance.safebagprotocolRepository = safebagprotocolRepository;
  }

  /**
   * Last assignment made by injectMembers. Once it returns, every field listed above has been set
   * from its provider.
   */
  public static void injectProcessService(ShiftChangeViewModelV2 instance,
      ProcessService processService) {
    instance.processService = processService;
  }
}
