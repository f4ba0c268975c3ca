package com.tormetra.android.pos.di;

import android.content.Context;

import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.helper.CashbookHelper;
import com.tormetra.android.pos.helper.PosWarningBus;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.repository.CashdeskRepository;
import com.tormetra.android.pos.repository.CashdesknumberstateRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.TseUsageRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.util.SerialnumberHelper;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;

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
        return context;
    }

    @Provides
    @Singleton
    public WiSQLiteOpenHelper providesSqlHelper(@ApplicationContext Context context) {
        return SyncApp.getSqlHelper(context);
    }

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
        return new CashbookHelper();
    }

    /**
     * OnlineReceiptAPIHelper has no @Inject constructor; the online receipt workers take it.
     */
    @Provides
    public OnlineReceiptAPIHelper providesOnlineReceiptAPIHelper() {
        return new OnlineReceiptAPIHelper();
    }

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
}
