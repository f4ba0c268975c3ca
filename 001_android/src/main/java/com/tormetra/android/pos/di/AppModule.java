/*
 * Hilt module for the singleton component that supplies what the graph cannot build from @Inject
 * constructors: the SQLite helper from SyncApp, the shared warning bus, helpers with plain
 * constructors, and repositories assembled by hand. Methods marked @Singleton give one instance
 * for the app's life. The others build a new object on every injection, so each
 * ProductorderRepository, for example, gets its own PosCalculator and ProductorderHelper.
 * Parameters of a provider are resolved by the graph first, so every repository built here
 * receives the app's single LicenceRepository.
 */
package com.tormetra.android.pos.di;

import android.content.Context;

import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.CountryDao;
import com.tormetra.android.pos.dao.DiscountDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PersonDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.ReceiptLayoutDao;
import com.tormetra.android.pos.dao.RoundingmodeDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.TSETransactionDataDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.fiscalisation.at.fiskaly.FiskalyApiControllerAT;
import com.tormetra.android.pos.fiscalisation.de.TSEService;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyCloudTSE;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyHelper;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.FiskalyApiController;
import com.tormetra.android.pos.helper.CashbookHelper;
import com.tormetra.android.pos.helper.PaymentHelper;
import com.tormetra.android.pos.helper.PosWarningBus;
import com.tormetra.android.pos.helper.ProductorderHelper;
import com.tormetra.android.pos.law.wicash.WicashDataByLawHelper;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.repository.CashdeskRepository;
import com.tormetra.android.pos.repository.BasketRepository;
import com.tormetra.android.pos.repository.CashdesknumberstateRepository;
import com.tormetra.android.pos.repository.FiskalyATRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.OfferRepository;
import com.tormetra.android.pos.repository.PackingunitRepository;
import com.tormetra.android.pos.repository.PriceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ProductviewRepository;
import com.tormetra.android.pos.repository.TseUsageRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.scale.WeighRepository;
import com.tormetra.android.pos.service.ProcessService;
import com.tormetra.android.pos.util.SerialnumberHelper;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.pos.calc.PosCalculator;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

/**
 * App-wide bindings of the POS: the database, the licence, the POS warning bus and the
 * repositories that are not built from their own constructor.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppModule {

    /**
     * The plain Context that the POS classes take is the application's.
     */
    @Provides
    public Context providesContext(@ApplicationContext Context context) {
        // Lets classes ask for a plain Context without a qualifier; they all get the application
        // context rather than an activity's.
        return context;
    }

    /**
     * Held once, so every DAO that takes the helper, such as VatvalueDao, works on the same
     * instance SyncApp returned.
     */
    @Provides
    @Singleton
    public WiSQLiteOpenHelper providesSqlHelper(@ApplicationContext Context context) {
        return SyncApp.getSqlHelper(context);
    }

    /**
     * Built with its no-argument constructor and kept once, so Remote, CashdeskRepository,
     * ProductorderRepository and WeighRepository all share one instance.
     */
    @Provides
    @Singleton
    public LicenceRepository providesLicenceRepository() {
        return new LicenceRepository();
    }

    /**
     * The same bus as PosWarningBus.getInstance(), so code outside the graph posts to the same
     * listener.
     */
    @Provides
    @Singleton
    public PosWarningBus providesPosWarningBus() {
        return PosWarningBus.getInstance();
    }

    /**
     * CashbookHelper has no @Inject constructor; CashbookRepository takes it.
     */
    @Provides
    public CashbookHelper providesCashbookHelper() {
        // Unscoped, so each CashbookRepository gets a new helper.
        return new CashbookHelper();
    }

    /**
     * OnlineReceiptAPIHelper has no @Inject constructor; the online receipt workers take it.
     */
    @Provides
    public OnlineReceiptAPIHelper providesOnlineReceiptAPIHelper() {
        // Unscoped, so each worker that takes it gets a new helper.
        return new OnlineReceiptAPIHelper();
    }

    /**
     * Gets a SerialnumberHelper created here rather than from the graph. As a singleton, it is the
     * same object TillEntryPoint hands to the login.
     */
    @Provides
    @Singleton
    public CashdeskRepository providesCashdeskRepository(CashdeskDao cashdeskDao,
                                                         CashbookDao cashbookDao,
                                                         WicloudApiServiceFactory wicloudApiServiceFactory,
                                                         WicashPreferencesRepository preferencesRepository,
                                                         LicenceRepository licenceRepository,
                                                         TseUsageRepository tseUsageRepository,
                                                         CashdesknumberstateRepository cashdesknumberstateRepository) {
        return new CashdeskRepository(cashdeskDao, cashbookDao, wicloudApiServiceFactory, preferencesRepository,
                licenceRepository, tseUsageRepository, new SerialnumberHelper(), cashdesknumberstateRepository);
    }

    /**
     * Unscoped: each injection creates a new DataManager around the application context.
     */
    @Provides
    public DataManager providesDataManager(Context context, WicloudApiServiceFactory wicloudApiServiceFactory,
                                           FiskalyApiControllerAT fiskalyApiControllerAT,
                                           WicashDataByLawHelper dataByLawHelper, ProcessService processService) {
        return new DataManager(context, wicloudApiServiceFactory, fiskalyApiControllerAT, dataByLawHelper, processService);
    }

    /**
     * A new repository per injection, with its dependencies passed on in constructor order. When
     * that constructor changes, this parameter list has to change with it.
     */
    @Provides
    public ProductorderRepository providesProductorderRepository(ProductorderDao productorderDao,
            WicashPreferencesRepository wicashPreferencesRepository, SettingsDao settingsDao,
            PackingunitRepository packingunitRepository, RoundingmodeDao roundingmodeDao, DiscountDao discountDao,
            PosCalculator posCalculator, VatvalueDao vatvalueDao, CountryDao countryDao, CashbookDao cashbookDao,
            CashdeskDao cashdeskDao, CashdesknumberstateDao cashdesknumberstateDao, BoothDao boothDao,
            PaymentHelper paymentHelper, TSETransactionDataDao tseTransactionDataDao, LicenceRepository licenceRepository,
            ProductorderHelper productorderHelper, OfferRepository offerRepository, PriceRepository priceRepository,
            PaymenttypeDao paymenttypeDao, FiskalyATRepository fiskalyATRepository,
            ProductviewRepository productviewRepository, PosWarningBus posWarningBus) {
        return new ProductorderRepository(productorderDao, wicashPreferencesRepository, settingsDao, packingunitRepository,
                roundingmodeDao, discountDao, posCalculator, vatvalueDao, countryDao, cashbookDao, cashdeskDao,
                cashdesknumberstateDao, boothDao, paymentHelper, tseTransactionDataDao, licenceRepository,
                productorderHelper, offerRepository, priceRepository, paymenttypeDao, fiskalyATRepository,
                productviewRepository, posWarningBus);
    }

    /**
     * A new WeighRepository for each injection; each one gets the single LicenceRepository.
     */
    @Provides
    public WeighRepository providesWeighRepository(WicashPreferencesRepository prefRepo, BasketRepository basketRepository,
                                                   PersonDao personDao, BoothDao boothDao, SettingsDao settingsDao,
                                                   ReceiptLayoutDao receiptLayoutDao, LicenceRepository licenceRepository) {
        return new WeighRepository(prefRepo, basketRepository, personDao, boothDao, settingsDao, receiptLayoutDao,
                licenceRepository);
    }

    /**
     * A fresh calculator each time it is injected, so no two consumers hold the same instance.
     */
    @Provides
    public PosCalculator providesPosCalculator() {
        return new PosCalculator();
    }

    @Provides
    public ProductorderHelper providesProductorderHelper() {
        return new ProductorderHelper();
    }

    /**
     * The cloud TSE the till signs its sales with: one for the app, as it keeps the fiskaly access
     * it was set up with.
     */
    @Provides
    @Singleton
    public FiskalyCloudTSE providesFiskalyCloudTSE(TSEService tseService, WicloudApiServiceFactory wicloudApiServiceFactory) {
        // Two separate FiskalyHelper instances are made, one for the TSE and one for its
        // FiskalyApiController. The TSEService passed in is the app's singleton.
        return new FiskalyCloudTSE(tseService, new FiskalyHelper(), new FiskalyApiController(new FiskalyHelper()),
                wicloudApiServiceFactory);
    }
}
