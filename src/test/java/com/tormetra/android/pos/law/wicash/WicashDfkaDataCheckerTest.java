/*
 * Tests WicashDfkaDataChecker, which checks the master data a DSFinV-K export needs and returns
 * each problem as a message. It covers customer tax numbers, the billing address, the booth's
 * shop-in-shop customer and the German VAT types. setUp syncs the shop from a SyncServerStub,
 * stores booth 1 and location 1 in the default preferences, and builds the checker from
 * repositories over one SQLite helper. Each test edits rows through that helper and runs check
 * again. checkWithDialog returns true when nothing needs showing; otherwise it opens one dialog
 * listing the messages and calls the listener once OK is pressed.
 */
package com.tormetra.android.pos.law.wicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.android.pos.dao.OpeningHoursDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ShiftDao;
import com.tormetra.android.pos.dao.VattypeDao;
import com.tormetra.android.pos.repository.BoothRepository;
import com.tormetra.android.pos.repository.CustomerRepository;
import com.tormetra.android.pos.repository.PrincipalRepository;
import com.tormetra.android.pos.repository.VatRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.SyncService;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Vattype;
import com.tormetra.stubs.sync.SyncServerStub;
import com.tormetra.android.wiegen.connect.R;

import de.tormetra.kmp.core.license.domain.model.License;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The DSFinV-K master-data check on the synced shop (booth 1 at location 1), built as
 * CashpointActivity builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WicashDfkaDataCheckerTest {

    /**
     * Every message about customer 1 begins with this prefix.
     */
    private static final String CUSTOMER = "Kunde 'Kiosk am See GmbH' (ID = 1): ";

    private SyncServerStub syncServer;
    private WiSQLiteOpenHelper sqlHelper;
    private WicashDfkaDataChecker checker;
    private Customer customer;

    @Before
    public void syncTheShop() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        syncServer = SyncServerStub.start(0);
        // The licence supplies the sync URL and auth, so it is saved before SyncApp.init and the
        // sync.
        WiKMPUiCore.INSTANCE.getLicenseStorage().save(new License("kiosk", null, null,
                new de.tormetra.kmp.core.license.domain.model.Customer("c-1", "Kiosk am See GmbH", "de_DE"),
                List.of("wicash"), Map.of("sync_url", syncServer.getBaseUrl(), "sync_auth", syncServer.getSyncAuth())));
        SyncApp.init(context);
        sqlHelper = SyncApp.getSqlHelper(context);
        SyncService.checkDeviceRegistration(sqlHelper, "wicash", 1, null, false);
        assertTrue(SyncService.sync(context, true));
        // commit writes synchronously, so booth and location are stored before the checker reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("booth_id", 1L).putLong("locationID", 1L).commit();

        WicashPreferencesRepository preferencesRepository = new WicashPreferencesRepository(context);
        // One preferences repository is shared by BoothRepository and the checker, so both see the
        // booth_id and locationID written above.
        checker = new WicashDfkaDataChecker(new PrincipalRepository(new PrincipalDao(sqlHelper)),
                new BoothRepository(new BoothDao(sqlHelper), new ShiftDao(sqlHelper), new OpeningHoursDao(sqlHelper),
                        preferencesRepository),
                preferencesRepository, new CustomerRepository(new CustomerDao(sqlHelper)),
                new VatRepository(new VattypeDao(sqlHelper)));
        // Customer 1 is loaded once; tests change it and write it back with update.
        customer = sqlHelper.select(Customer.class, 1L);
    }

    @After
    public void tearDown() {
        syncServer.stop();
        sqlHelper.close();
    }

    @Test
    public void syncedShopPassesWithoutDialog() {
        assertEquals(List.of(), checker.check(null));
        // Synced data passes, so checkWithDialog returns true without opening any dialog.
        assertTrue(checker.checkWithDialog(activity(), () -> { }));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void steuernummerNeedsTenOrElevenDigitsAndUstIdNrNineDigitsAfterDE() {
        // "12/345/678" has only 8 digits, and "DE12345678" has only 8 digits after DE, so both
        // numbers are invalid.
        customer.setTaxregistration("12/345/678");
        customer.setTaxnumber("DE12345678");
        sqlHelper.update(customer);
        assertEquals(List.of(CUSTOMER + "Steuernummer ist invalide", CUSTOMER + "Ust-Id-Nr. ist invalide"),
                checker.check(null));

        // Without spaces this is 10 digits and valid; nine digits without the DE prefix are
        // accepted too.
        customer.setTaxregistration(" 12 345 678 90 ");
        customer.setTaxnumber("123456789");
        sqlHelper.update(customer);
        assertEquals(List.of(), checker.check(null));

        // A blank or null value counts as missing rather than invalid.
        customer.setTaxregistration(" ");
        customer.setTaxnumber(null);
        sqlHelper.update(customer);
        assertEquals(List.of(CUSTOMER + "Steuernummer fehlt", CUSTOMER + "Ust-Id-Nr. fehlt"), checker.check(null));
    }

    @Test
    public void missingBillingAddressAndUnknownShopInShopCustomerAreReported() {
        // The customer loses its billing address, and the booth points at customer 99, which does
        // not exist; that error carries no customer prefix.
        customer.setBillingaddress_id(null);
        sqlHelper.update(customer);
        Booth booth = sqlHelper.select(Booth.class, 1L);
        booth.setCustomer_id(99L);
        sqlHelper.update(booth);

        assertEquals(List.of(CUSTOMER + "Rechnungsadresse fehlt", "ShopInShop-Kunde mit ID: 99 nicht gefunden"),
                checker.check(null));
    }

    @Test
    public void principalBilledOutsideGermanyIsNotChecked() {
        // The billing address moves to a country with abbreviation AT, while the tax registration
        // still has no valid German form.
        Country austria = new Country();
        austria.setDescription("Österreich");
        austria.setIsoabbreviation("AUT");
        austria.setAbbreviation("AT");
        sqlHelper.insert(austria);
        Address vienna = new Address();
        vienna.setStreet("Ring 1");
        vienna.setPostalcode("1010");
        vienna.setCity("Wien");
        vienna.setCountry_id(austria.getId());
        sqlHelper.insert(vienna);
        customer.setBillingaddress_id(vienna.getId());
        customer.setTaxregistration("ATU12345678");
        sqlHelper.update(customer);

        // check still reports the Steuernummer, yet checkWithDialog returns true and shows no
        // dialog for a billing address outside Germany.
        assertEquals(List.of(CUSTOMER + "Steuernummer ist invalide"), checker.check(null));
        assertTrue(checker.checkWithDialog(activity(), () -> { }));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void germanVattypesMustExistAndBeComplete() {
        // A vattype without ustvalue is reported with its id and the missing field.
        Vattype regular = sqlHelper.select(Vattype.class, 1L);
        regular.setUstvalue(null);
        sqlHelper.update(regular);
        assertEquals(List.of("vattype mit ID '1': 'ustvalue' fehlt"), checker.check(null));

        // Deleting the vattype rows with country_id 38 leaves none the check accepts, which yields
        // one message instead of per-row errors.
        sqlHelper.delete(Vattype.class, "country_id = ?", "38");
        assertEquals(List.of("keine Steuersätze (vattype) vorhanden"), checker.check(null));
    }

    @Test
    public void errorsAreListedInOneInfoDialogWhoseOkCallsTheListener() {
        customer.setTaxnumber("DE 123");
        sqlHelper.update(customer);
        AtomicBoolean finished = new AtomicBoolean();

        // The invalid Ust-Id-Nr. makes checkWithDialog return false; the listener must not run
        // before OK.
        assertFalse(checker.checkWithDialog(activity(), () -> finished.set(true)));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message holds an introduction, one "- " line per error and a closing warning.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Durch die Einführung der digitalen Schnittstelle"));
        assertTrue(message, message.contains("\n- " + CUSTOMER + "Ust-Id-Nr. ist invalide\n"));
        assertTrue(message, message.endsWith("sonst kann keine Kassennutzung erfolgen!"));
        // The listener runs only after OK is clicked and the main looper has processed the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.get());
    }

    private Activity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The app theme is set before setup so that AppCompat views and dialogs can be inflated in
        // this activity.
        controller.get().setTheme(R.style.Theme_Wiandroidposapp);
        return controller.setup().get();
    }
}
