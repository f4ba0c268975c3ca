/*
 * Builds a ProductorderRepository for Dagger from 23 dependencies, passing them to
 * AppModule.providesProductorderRepository. These dependencies are DAOs, repositories, helpers, a
 * PosCalculator and a PosWarningBus. The component obtains the factory through create, which only
 * stores the providers. Each get then resolves all 23 providers in declaration order and passes
 * the values to the static method. That method calls the module and throws if the module returns
 * null. The same parameter order runs through the constructor, create, get, the static method and
 * the module method, so adding or removing a dependency means changing all five together. No built
 * repository is kept here, so every get reaches the module again.
 */
package com.tormetra.android.pos.di;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.CountryDao;
import com.tormetra.android.pos.dao.DiscountDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.RoundingmodeDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.TSETransactionDataDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.helper.PaymentHelper;
import com.tormetra.android.pos.helper.PosWarningBus;
import com.tormetra.android.pos.helper.ProductorderHelper;
import com.tormetra.android.pos.repository.FiskalyATRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.OfferRepository;
import com.tormetra.android.pos.repository.PackingunitRepository;
import com.tormetra.android.pos.repository.PriceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ProductviewRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.pos.calc.PosCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Factory extends Provider, so this instance can be injected wherever a
 * Provider<ProductorderRepository> is required.
 */
public final class AppModule_ProvidesProductorderRepositoryFactory implements Factory<ProductorderRepository> {
  /**
   * The module performs the real construction; the factory only supplies arguments in the order
   * the module method declares.
   */
  private final AppModule module;

  /**
   * Each field holds a provider rather than a resolved object, so none of the 23 dependencies is
   * created until get is called.
   */
  private final Provider<ProductorderDao> productorderDaoProvider;

  private final Provider<WicashPreferencesRepository> wicashPreferencesRepositoryProvider;

  private final Provider<SettingsDao> settingsDaoProvider;

  private final Provider<PackingunitRepository> packingunitRepositoryProvider;

  private final Provider<RoundingmodeDao> roundingmodeDaoProvider;

  private final Provider<DiscountDao> discountDaoProvider;

  /**
   * PosCalculator lives in a separate calc package and is supplied like any other dependency; this
   * factory does not configure it.
   */
  private final Provider<PosCalculator> posCalculatorProvider;

  private final Provider<VatvalueDao> vatvalueDaoProvider;

  private final Provider<CountryDao> countryDaoProvider;

  private final Provider<CashbookDao> cashbookDaoProvider;

  private final Provider<CashdeskDao> cashdeskDaoProvider;

  private final Provider<CashdesknumberstateDao> cashdesknumberstateDaoProvider;

  private final Provider<BoothDao> boothDaoProvider;

  /**
   * PaymentHelper and ProductorderHelper are handed over as ready objects; this class does not
   * build or configure them.
   */
  private final Provider<PaymentHelper> paymentHelperProvider;

  private final Provider<TSETransactionDataDao> tseTransactionDataDaoProvider;

  /**
   * The LicenceRepository provider here can be the LicenceRepository factory from this package,
   * since that factory implements Provider.
   */
  private final Provider<LicenceRepository> licenceRepositoryProvider;

  private final Provider<ProductorderHelper> productorderHelperProvider;

  private final Provider<OfferRepository> offerRepositoryProvider;

  private final Provider<PriceRepository> priceRepositoryProvider;

  private final Provider<PaymenttypeDao> paymenttypeDaoProvider;

  private final Provider<FiskalyATRepository> fiskalyATRepositoryProvider;

  private final Provider<ProductviewRepository> productviewRepositoryProvider;

  /**
   * Likewise, this provider can be the PosWarningBus factory from this package.
   */
  private final Provider<PosWarningBus> posWarningBusProvider;

  /**
   * Private so that create is the only way to build the factory; the 23 provider parameters must
   * stay in the module method's order.
   */
  private AppModule_ProvidesProductorderRepositoryFactory(AppModule module,
      Provider<ProductorderDao> productorderDaoProvider,
      Provider<WicashPreferencesRepository> wicashPreferencesRepositoryProvider,
      Provider<SettingsDao> settingsDaoProvider,
      Provider<PackingunitRepository> packingunitRepositoryProvider,
      Provider<RoundingmodeDao> roundingmodeDaoProvider,
      Provider<DiscountDao> discountDaoProvider, Provider<PosCalculator> posCalculatorProvider,
      Provider<VatvalueDao> vatvalueDaoProvider, Provider<CountryDao> countryDaoProvider,
      Provider<CashbookDao> cashbookDaoProvider, Provider<CashdeskDao> cashdeskDaoProvider,
      Provider<CashdesknumberstateDao> cashdesknumberstateDaoProvider,
      Provider<BoothDao> boothDaoProvider, Provider<PaymentHelper> paymentHelperProvider,
      Provider<TSETransactionDataDao> tseTransactionDataDaoProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<ProductorderHelper> productorderHelperProvider,
      Provider<OfferRepository> offerRepositoryProvider,
      Provider<PriceRepository> priceRepositoryProvider,
      Provider<PaymenttypeDao> paymenttypeDaoProvider,
      Provider<FiskalyATRepository> fiskalyATRepositoryProvider,
      Provider<ProductviewRepository> productviewRepositoryProvider,
      Provider<PosWarningBus> posWarningBusProvider) {
    this.module = module;
    this.productorderDaoProvider = productorderDaoProvider;
    this.wicashPreferencesRepositoryProvider = wicashPreferencesRepositoryProvider;
    this.settingsDaoProvider = settingsDaoProvider;
    this.packingunitRepositoryProvider = packingunitRepositoryProvider;
    this.roundingmodeDaoProvider = roundingmodeDaoProvider;
    this.discountDaoProvider = discountDaoProvider;
    this.posCalculatorProvider = posCalculatorProvider;
    this.vatvalueDaoProvider = vatvalueDaoProvider;
    this.countryDaoProvider = countryDaoProvider;
    this.cashbookDaoProvider = cashbookDaoProvider;
    this.cashdeskDaoProvider = cashdeskDaoProvider;
    this.cashdesknumberstateDaoProvider = cashdesknumberstateDaoProvider;
    this.boothDaoProvider = boothDaoProvider;
    this.paymentHelperProvider = paymentHelperProvider;
    this.tseTransactionDataDaoProvider = tseTransactionDataDaoProvider;
    this.licenceRepositoryProvider = licenceRepositoryProvider;
    this.productorderHelperProvider = productorderHelperProvider;
    this.offerRepositoryProvider = offerRepositoryProvider;
    this.priceRepositoryProvider = priceRepositoryProvider;
    this.paymenttypeDaoProvider = paymenttypeDaoProvider;
    this.fiskalyATRepositoryProvider = fiskalyATRepositoryProvider;
    this.productviewRepositoryProvider = productviewRepositoryProvider;
    this.posWarningBusProvider = posWarningBusProvider;
  }

  @Override
  public ProductorderRepository get() {
    // Provider calls run left to right, from productorderDaoProvider through
    // posWarningBusProvider. A single get therefore performs 23 lookups before the module method
    // runs. If any provider throws, the module is never reached and no repository is produced.
    return providesProductorderRepository(module, productorderDaoProvider.get(), wicashPreferencesRepositoryProvider.get(), settingsDaoProvider.get(), packingunitRepositoryProvider.get(), roundingmodeDaoProvider.get(), discountDaoProvider.get(), posCalculatorProvider.get(), vatvalueDaoProvider.get(), countryDaoProvider.get(), cashbookDaoProvider.get(), cashdeskDaoProvider.get(), cashdesknumberstateDaoProvider.get(), boothDaoProvider.get(), paymentHelperProvider.get(), tseTransactionDataDaoProvider.get(), licenceRepositoryProvider.get(), productorderHelperProvider.get(), offerRepositoryProvider.get(), priceRepositoryProvider.get(), paymenttypeDaoProvider.get(), fiskalyATRepositoryProvider.get(), productviewRepositoryProvider.get(), posWarningBusProvider.get());
  }

  /**
   * Stores the providers without querying them, so wiring the graph does not construct any DAO or
   * repository yet.
   */
  public static AppModule_ProvidesProductorderRepositoryFactory create(AppModule module,
      Provider<ProductorderDao> productorderDaoProvider,
      Provider<WicashPreferencesRepository> wicashPreferencesRepositoryProvider,
      Provider<SettingsDao> settingsDaoProvider,
      Provider<PackingunitRepository> packingunitRepositoryProvider,
      Provider<RoundingmodeDao> roundingmodeDaoProvider,
      Provider<DiscountDao> discountDaoProvider, Provider<PosCalculator> posCalculatorProvider,
      Provider<VatvalueDao> vatvalueDaoProvider, Provider<CountryDao> countryDaoProvider,
      Provider<CashbookDao> cashbookDaoProvider, Provider<CashdeskDao> cashdeskDaoProvider,
      Provider<CashdesknumberstateDao> cashdesknumberstateDaoProvider,
      Provider<BoothDao> boothDaoProvider, Provider<PaymentHelper> paymentHelperProvider,
      Provider<TSETransactionDataDao> tseTransactionDataDaoProvider,
      Provider<LicenceRepository> licenceRepositoryProvider,
      Provider<ProductorderHelper> productorderHelperProvider,
      Provider<OfferRepository> offerRepositoryProvider,
      Provider<PriceRepository> priceRepositoryProvider,
      Provider<PaymenttypeDao> paymenttypeDaoProvider,
      Provider<FiskalyATRepository> fiskalyATRepositoryProvider,
      Provider<ProductviewRepository> productviewRepositoryProvider,
      Provider<PosWarningBus> posWarningBusProvider) {
    return new AppModule_ProvidesProductorderRepositoryFactory(module, productorderDaoProvider, wicashPreferencesRepositoryProvider, settingsDaoProvider, packingunitRepositoryProvider, roundingmodeDaoProvider, discountDaoProvider, posCalculatorProvider, vatvalueDaoProvider, countryDaoProvider, cashbookDaoProvider, cashdeskDaoProvider, cashdesknumberstateDaoProvider, boothDaoProvider, paymentHelperProvider, tseTransactionDataDaoProvider, licenceRepositoryProvider, productorderHelperProvider, offerRepositoryProvider, priceRepositoryProvider, paymenttypeDaoProvider, fiskalyATRepositoryProvider, productviewRepositoryProvider, posWarningBusProvider);
  }

  /**
   * Can be called directly when all 23 dependencies are already available. The module receives
   * them exactly as passed, so tests or manual wiring must follow the same order.
   */
  public static ProductorderRepository providesProductorderRepository(AppModule module,
      ProductorderDao productorderDao,
      WicashPreferencesRepository wicashPreferencesRepository, SettingsDao settingsDao,
      PackingunitRepository packingunitRepository, RoundingmodeDao roundingmodeDao,
      DiscountDao discountDao, PosCalculator posCalculator, VatvalueDao vatvalueDao,
      CountryDao countryDao, CashbookDao cashbookDao, CashdeskDao cashdeskDao,
      CashdesknumberstateDao cashdesknumberstateDao, BoothDao boothDao,
      PaymentHelper paymentHelper, TSETransactionDataDao tseTransactionDataDao,
      LicenceRepository licenceRepository, ProductorderHelper productorderHelper,
      OfferRepository offerRepository, PriceRepository priceRepository,
      PaymenttypeDao paymenttypeDao, FiskalyATRepository fiskalyATRepository,
      ProductviewRepository productviewRepository, PosWarningBus posWarningBus) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers of get can rely on a non-null repository.
    return Preconditions.checkNotNullFromProvides(module.providesProductorderRepository(productorderDao, wicashPreferencesRepository, settingsDao, packingunitRepository, roundingmodeDao, discountDao, posCalculator, vatvalueDao, countryDao, cashbookDao, cashdeskDao, cashdesknumberstateDao, boothDao, paymentHelper, tseTransactionDataDao, licenceRepository, productorderHelper, offerRepository, priceRepository, paymenttypeDao, fiskalyATRepository, productviewRepository, posWarningBus));
  }
}
