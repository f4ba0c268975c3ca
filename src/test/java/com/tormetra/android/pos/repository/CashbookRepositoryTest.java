/*
 * Tests CashbookRepository on a cashdesk that is set up the way the app sets one up after a sync
 * against a sync server stub. setUp saves a licence carrying the stub's sync url and auth,
 * initialises SyncApp, registers the device, and runs a sync that has to succeed. It then builds
 * the cashdesk from device registration 1 through AppModule's providers, and builds the repository
 * from DAOs on the same helper. Helper methods insert open cashbooks, close them one second after
 * their start, and insert orders with a receipt number. The tests open the current cashbook,
 * derive Z numbers, and correct cashbooks left open, including practise-mode ones that a
 * preference allows to be corrected.
 */
package com.tormetra.android.pos.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.android.pos.di.AppModule;
import com.tormetra.android.pos.helper.CashdesknumberHelper;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.SyncService;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Cashdesknumberstate;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.stubs.sync.SyncServerStub;

import de.tormetra.kmp.core.license.domain.model.Customer;
import de.tormetra.kmp.core.license.domain.model.License;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Cashbooks of a cashdesk set up on the synced shop: opening the current one with its Z number,
 * and closing the ones left open.
 */
@RunWith(RobolectricTestRunner.class)
public class CashbookRepositoryTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * A correction text joins these pieces in this order. When the end number cannot be found, the
     * middle piece is replaced by one saying so.
     */
    private static final String CORRECTED = "Dieses Kassenbuch wurde automatisch korrigiert. ";
    private static final String END_NUMBER_SET = "Die Endbonnummer wurde automatisiert ermittelt und gesetzt. ";
    private static final String END_TIME_SET = "Die Endzeit wurde automatisch ermittelt und gesetzt.";

    private SyncServerStub syncServer;
    private WiSQLiteOpenHelper sqlHelper;
    private WicashPreferencesRepository prefs;
    private CashbookRepository cashbooks;
    private Cashdesk cashdesk;

    @Before
    public void setUpCashdeskOnTheSyncedShop() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The stub is started first, because its url and auth go into the licence below.
        syncServer = SyncServerStub.start(0);
        WiKMPUiCore.INSTANCE.getLicenseStorage().save(new License("kiosk", null, null,
                new Customer("c-1", "Kiosk am See GmbH", "de_DE"), List.of("wicash"),
                Map.of("sync_url", syncServer.getBaseUrl(), "sync_auth", syncServer.getSyncAuth())));
        SyncApp.init(context);
        sqlHelper = SyncApp.getSqlHelper(context);
        SyncService.checkDeviceRegistration(sqlHelper, "wicash", 1, null, false);
        // setUp inserts no principal or tax number itself, so the values the first test expects
        // come from what this sync stores.
        assertTrue(SyncService.sync(context, true));

        AppModule appModule = new AppModule();
        LicenceRepository licence = appModule.providesLicenceRepository();
        prefs = new WicashPreferencesRepository(context);
        // The customer tag matches the tag of the saved licence.
        prefs.setCustomerTag("kiosk");
        CashdesknumberstateDao numberstateDao = new CashdesknumberstateDao(sqlHelper);
        // Device registration 1 is the row created by checkDeviceRegistration above, and
        // initCashDesk turns it into the cashdesk that the tests use.
        cashdesk = appModule.providesCashdeskRepository(new CashdeskDao(sqlHelper), new CashbookDao(sqlHelper),
                new WicloudApiServiceFactory(context, licence), prefs, licence,
                new TseUsageRepository(new TseUsageDao(sqlHelper)), new CashdesknumberstateRepository(numberstateDao))
                .initCashDesk(sqlHelper.select(DeviceRegistration.class, 1L)).getCashdesk();
        // The repository gets its own DAOs but uses the same helper, so it sees the cashdesk and
        // number state that were just created.
        cashbooks = new CashbookRepository(new CashbookDao(sqlHelper), prefs, appModule.providesCashbookHelper(),
                numberstateDao, new CashdeskDao(sqlHelper), new ProductorderDao(sqlHelper), new PrincipalDao(sqlHelper),
                new SettingsDao(sqlHelper));
    }

    @After
    public void tearDown() {
        syncServer.stop();
        sqlHelper.close();
    }

    @Test
    public void opensTheCurrentCashbookWithTheNextZNumberAndKeepsItForTheDay() {
        // Location 1, currency EUR and shift 3 go in the places CashbookHelper.createNewCashBook gives them.
        Cashbook cashbook = cashbooks.getOrCreateCurrentCashbook(false, cashdesk.getId(), 1, 1, "EUR", true, 3);

        assertTrue(cashbook.getId() > 0);
        assertEquals("EUR", cashbook.getCurrencyisocode());
        // No cashbook exists before this one, so the first Z number is 1.
        assertEquals(Long.valueOf(1), cashbook.getZbonnumber());
        assertEquals("DE123456789", cashbook.getTaxnumber());
        assertEquals("Kiosk am See GmbH", cashbook.getPrincipalname());
        // The new cashbook's id is stored as the current one. The second call below then returns
        // that same cashbook instead of opening another.
        assertEquals(cashbook.getId(), prefs.getCurrentCashbookId());
        assertTrue(cashbooks.hasOpenCashbook());
        assertTrue(cashbooks.isCashCountingFullCounting());
        assertEquals(cashbook.getId(), cashbooks.getOrCreateCurrentCashbook(false, cashdesk.getId(), 1, 1, "EUR", true, 3).getId());
    }

    @Test
    public void zNumberFollowsAHigherLastCashbookAndUnknownPrincipalOpensNothing() {
        // A cashbook closed three days ago with Z number 45 makes the next one 46.
        Cashbook old = book(System.currentTimeMillis() - 3 * DAY, 10L);
        old.setZbonnumber(45L);
        close(old);

        // The fourth argument is the principal. Principal 99 opens nothing and leaves no open
        // cashbook behind.
        assertNull(cashbooks.getOrCreateCurrentCashbook(false, cashdesk.getId(), 1, 99, "EUR", true, 3));
        assertFalse(cashbooks.hasOpenCashbook());

        Cashbook cashbook = cashbooks.getOrCreateCurrentCashbook(false, cashdesk.getId(), 1, 1, "EUR", true, 3);
        assertEquals(Long.valueOf(46), cashbook.getZbonnumber());
        Cashdesknumberstate state = new CashdesknumberstateDao(sqlHelper).getObjectById(cashdesk.getCashdesknumberstate_id());
        // The cashdesk's number state holds 45 and a hash after the new cashbook opens.
        assertEquals(45, state.getLastzbonnumber());
        assertNotNull(state.getHash());
    }

    @Test
    public void correctsACashbookLeftOpenOnAnEarlierDay() {
        // This cashbook is left open with start receipt 100, and its orders 120 and 121 follow at
        // one and two minutes. The cashbook of the day before starts at 122, right after 121, and
        // the correction sets 121 as the end number.
        Cashbook open = book(System.currentTimeMillis() - 3 * DAY, 100L);
        order(open.getStarttime() + 60_000, 120);
        order(open.getStarttime() + 120_000, 121);
        close(book(System.currentTimeMillis() - DAY, 122L));

        List<Cashbook> corrected = cashbooks.correctOpenCashbooks(cashdesk.getId(), cashdesk.getCashdesknumberstate_id());

        assertEquals(1, corrected.size());
        Cashbook stored = cashbooks.getCashbookById(open.getId());
        assertEquals(Long.valueOf(121), stored.getEndreceiptnumber());
        // The following cashbook starts on a later day, so the end time becomes the last
        // millisecond of the open cashbook's UTC day.
        assertEquals(Long.valueOf(WicashDatetimeUtils.getLastMillisecondOfDayUTC(open.getStarttime())), stored.getEndtime());
        assertEquals(CORRECTED + END_NUMBER_SET + END_TIME_SET, stored.getCorrectionText());
        assertFalse(prefs.isCorrectOldPractiseCashbooks());
    }

    @Test
    public void correctionLeavesAGappedEndNumberUnsetAndTodaysCashbookOpen() {
        // The start is 08:00 UTC three days ago, so the following cashbook two hours later falls
        // on the same UTC day. That is why the end time is the following cashbook's start minus
        // one.
        long start = WicashDatetimeUtils.getFirstMillisecondOfDayUTC(System.currentTimeMillis() - 3 * DAY) + 8 * 3600_000L;
        Cashbook open = book(start, 100L);
        order(start + 60_000, 120);
        // The last order is 120 and the following cashbook starts at 125. That leaves 121 to 124
        // unaccounted for, so the end number stays null.
        Cashbook following = book(start + 2 * 3600_000L, 125L);
        close(following);
        // Today's cashbook has no start number, and the check below shows the correction keeps it
        // open.
        Cashbook today = book(System.currentTimeMillis(), null);

        cashbooks.correctOpenCashbooks(cashdesk.getId(), cashdesk.getCashdesknumberstate_id());

        Cashbook stored = cashbooks.getCashbookById(open.getId());
        assertNull(stored.getEndreceiptnumber());
        assertEquals(Long.valueOf(following.getStarttime() - 1), stored.getEndtime());
        assertEquals(CORRECTED + "Die Endbonnummer konnte nicht ermittelt werden. " + END_TIME_SET, stored.getCorrectionText());
        assertNull(cashbooks.getCashbookById(today.getId()).getEndtime());
    }

    @Test
    public void oldPractiseCashbooksAreClosedOnlyWhileTheFlagIsSet() {
        // Both practise cashbooks stay open. The first ends with order 9, and the follower starts
        // at 10, right after it.
        Cashbook practise = book(System.currentTimeMillis() - 3 * DAY, 5L);
        practise.setPractisemode(true);
        sqlHelper.update(practise);
        order(practise.getStarttime() + 60_000, 9);
        Cashbook follower = book(System.currentTimeMillis() - 2 * DAY, 10L);
        follower.setPractisemode(true);
        sqlHelper.update(follower);

        prefs.setCorrectOldPractiseCashbooks(false);
        // While the flag is off, neither practise cashbook is corrected and the list comes back
        // empty.
        assertTrue(cashbooks.correctOpenCashbooks(cashdesk.getId(), cashdesk.getCashdesknumberstate_id()).isEmpty());

        prefs.setCorrectOldPractiseCashbooks(true);
        cashbooks.correctOpenCashbooks(cashdesk.getId(), cashdesk.getCashdesknumberstate_id());
        Cashbook stored = cashbooks.getCashbookById(practise.getId());
        assertEquals(Long.valueOf(9), stored.getEndreceiptnumber());
        assertTrue(stored.getCorrectionText().startsWith("Altes Kassenbuch im Übungsmodus automatisch geschlossen (OP8218). " + END_NUMBER_SET));
    }

    @Test
    public void zNumberIsSavedToTheNumberStateOfTheCashdesk() {
        CashdesknumberstateDao numberstateDao = new CashdesknumberstateDao(sqlHelper);
        // The Z number is saved by cashdesk id, and it lands in the number state that the cashdesk
        // refers to.
        CashdesknumberHelper.saveZbonnumber(numberstateDao, cashdesk.getId(), 7);

        assertEquals(7, numberstateDao.getObjectById(cashdesk.getCashdesknumberstate_id()).getLastzbonnumber());
        // No receipt has been issued, so the last receipt number is still 0.
        assertEquals(0, CashdesknumberHelper.getLastReceiptnumber(numberstateDao, cashdesk.getId()));
    }

    /**
     * The cashbook is inserted without an end time, so it counts as open. Its start receipt number
     * may be null, as for today's cashbook.
     */
    private Cashbook book(long starttime, Long startreceiptnumber) {
        Cashbook cashbook = new Cashbook();
        cashbook.setCashdesk_id(cashdesk.getId());
        cashbook.setStarttime(starttime);
        cashbook.setStartreceiptnumber(startreceiptnumber);
        sqlHelper.insert(cashbook);
        return cashbook;
    }

    private void close(Cashbook cashbook) {
        // Closing sets the end time one second after the start.
        cashbook.setEndtime(cashbook.getStarttime() + 1000);
        sqlHelper.update(cashbook);
    }

    private void order(long orderbegin, long receiptnumber) {
        // Orders carry only a cashdesk, a begin time and a receipt number, which is all the
        // correction reads in these tests.
        Productorder order = new Productorder();
        order.setCashdesk_id(cashdesk.getId());
        order.setOrderbegin(orderbegin);
        order.setReceiptnumber(receiptnumber);
        sqlHelper.insert(order);
    }
}
