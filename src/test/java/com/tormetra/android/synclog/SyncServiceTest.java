/*
 * Tests the sync against a SyncServerStub that is started before each test. The test first saves a
 * licence whose extras carry the sync URL and token, and calls SyncApp.init after every licence
 * change so the app picks up the new licence. Results are read from the app's SQLite helper, from
 * the error code kept by WibaseSyncUtils, and from the devices the stub has recorded. In these
 * tests, checkRegistration and the stored error code give the same value for the same situation: 0
 * after success, 2 after a rejected token, and 5 or 6 when a call number is asked for. A server
 * that cannot be reached leaves 1.
 */
package com.tormetra.android.synclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.SyncApp;
import com.tormetra.base.WibaseSyncUtils;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Person;
import com.tormetra.base.pojo.Price;
import com.tormetra.stubs.sync.SyncServerStub;

import de.tormetra.kmp.core.license.domain.model.Customer;
import de.tormetra.kmp.core.license.domain.model.License;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/** The wibase sync against the sync server's stand-in, behind a stored licence pointing at it. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * Passed to every registration call as the app identifier, together with VERSION.
     */
    private static final String APP = "wicash";
    private static final long VERSION = 1;

    private SyncServerStub stub;
    private Context context;
    private WiSQLiteOpenHelper sqlHelper;

    @Before
    public void setUp() throws Exception {
        stub = SyncServerStub.start(0);
        context = ApplicationProvider.getApplicationContext();
        sqlHelper = SyncApp.getSqlHelper(context);
    }

    @After
    public void tearDown() {
        // The helper is closed after the stub is stopped, so no further database access happens
        // after the test.
        stub.stop();
        sqlHelper.close();
    }

    @Test
    public void initialSyncRegistersTheDeviceAndPullsTheShop() throws Exception {
        saveLicence("Kiosk am See GmbH", stub.getBaseUrl(), stub.getSyncAuth());
        SyncApp.init(context);
        // Before anything is synced, the check returns 0, so a device without a number may
        // register when neither the app nor the server asks for one.
        assertEquals(0, checkRegistration(false));

        Intent start = new Intent(context, SyncApp.getSyncServiceClass(context)).putExtra("REGISTER", true);
        // The REGISTER extra makes the service register the device in this run. runService returns
        // null if no done broadcast arrives within ten seconds, which fails this check.
        assertEquals(Boolean.TRUE, runService(start));

        DeviceRegistration registration = sqlHelper.select(DeviceRegistration.class, 1L);
        // The registration's uid and the one in SyncConf must be the same value, because other
        // code reads the device uid from SyncConf.
        assertEquals(registration.getUid(), sqlHelper.select(SyncConf.class, 1L).getDeviceuid());
        assertEquals(Long.valueOf(1), registration.getNumericalorder());
        assertFalse(sqlHelper.select(IdRange.class).isEmpty());
        for (SyncSelectTypeConf type : sqlHelper.select(SyncSelectTypeConf.class)) {
            // Every selected type has a synclog id above 0, so the first sync pulled each type at
            // least once.
            assertTrue(type.getType(), type.getSynclogid() > 0);
        }
        Person anna = sqlHelper.selectFirst(Person.class, "username = ?", null, "anna");
        // The stored hash is SHA-256 of the salt, a colon and the password, in lowercase hex.
        assertEquals(sha256(anna.getPasswordsalt() + ":kasse123"), anna.getPasswordhash());
        // A person who has no password on the server is stored with a null hash.
        assertNull(sqlHelper.selectFirst(Person.class, "username = ?", null, "ben").getPasswordhash());
        assertEquals("Kiosk am See", sqlHelper.select(Booth.class, 1L).getName());
        assertEquals(7, sqlHelper.count(Packingunit.class, null));
        assertEquals(0, WibaseSyncUtils.getState(context).getLasterrorcode());
        assertEquals(0, checkRegistration(false));
    }

    @Test
    public void laterSyncPullsOnlyTheChangesSinceTheLastOne() {
        saveLicence("Kiosk am See GmbH", stub.getBaseUrl(), stub.getSyncAuth());
        SyncApp.init(context);
        checkRegistration(false);
        assertTrue(SyncService.sync(context, true));
        long personSynclogid = typeConf("Person").getSynclogid();
        // These ids mark where the first sync stopped. The incremental sync below must move only
        // the id of the type that changed.
        long priceSynclogid = typeConf("Price").getSynclogid();

        JsonObject price = new JsonObject();
        price.addProperty("id", 1);
        price.addProperty("packingunit_id", 1);
        price.addProperty("unitprice", 3.10);
        price.addProperty("validfrom", 1735689600000L);
        // The stub records one changed Price row. The next sync, with false, should fetch only
        // this change.
        stub.change("Price", price);
        assertTrue(SyncService.sync(context, false));

        assertEquals(3.10, sqlHelper.select(Price.class, 1L).getUnitprice(), 0.001);
        assertTrue(typeConf("Price").getSynclogid() > priceSynclogid);
        assertEquals(personSynclogid, typeConf("Person").getSynclogid());
        // Still one device, so a later sync does not register the device again.
        assertEquals(1, stub.getDevices().size());
    }

    @Test
    public void phoneNumberAskedForByTheShopOrTheApp() {
        saveLicence("Kiosk am See GmbH", stub.getBaseUrl(), stub.getSyncAuth());
        SyncApp.init(context);
        // The app itself requires a number: asked for before the server is.
        assertEquals(6, checkRegistration(true));

        stub.setCallnumberMode("optional");
        // With the server wanting a number only optionally and none given yet, the sync fails and
        // stores 5.
        assertFalse(SyncService.sync(context, true));
        assertEquals(5, WibaseSyncUtils.getState(context).getLasterrorcode());
        assertEquals(5, checkRegistration(false));
        // An explicit null answer still counts as an answer. The server then records an empty
        // string for the device.
        giveCallnumber(null);   // the phone has no number to give
        assertEquals(0, checkRegistration(false));
        assertTrue(SyncService.sync(context, true));
        assertEquals("", stub.getDevices().get(0).getCallnumber());

        stub.setCallnumberMode("required");
        // Once the server requires a number, an empty one is no longer accepted and the check
        // returns 6.
        assertFalse(SyncService.sync(context, true));
        assertEquals(6, checkRegistration(false));
        giveCallnumber("+49 170 1234567");
        assertEquals(0, checkRegistration(false));
        assertTrue(SyncService.sync(context, true));
        assertEquals("+49 170 1234567", stub.getDevices().get(0).getCallnumber());
        // With a number stored, even the app's own requirement passes.
        assertEquals(0, checkRegistration(true));
    }

    @Test
    public void wrongSyncTokenOrNoServerFailsTheSync() {
        saveLicence("Kiosk am See GmbH", stub.getBaseUrl(), "falsch");
        SyncApp.init(context);
        checkRegistration(false);

        assertFalse(SyncService.sync(context, true));
        // A rejected token stores 2. No device is registered and no person is pulled, so a failed
        // sync leaves the tables empty.
        assertEquals(2, WibaseSyncUtils.getState(context).getLasterrorcode());
        assertEquals(2, checkRegistration(false));
        assertTrue(stub.getDevices().isEmpty());
        assertEquals(0, sqlHelper.count(Person.class, null));

        saveLicence("Kiosk am See GmbH", "http://127.0.0.1:1/", stub.getSyncAuth());
        SyncApp.init(context);
        assertFalse(SyncService.sync(context, true));
        // With the sync URL pointing where no server answers, the stored code is 1.
        assertEquals(1, WibaseSyncUtils.getState(context).getLasterrorcode());
    }

    @Test
    public void anotherCustomerOnTheLicenceCleansTheSyncedData() {
        saveLicence("Kiosk am See GmbH", stub.getBaseUrl(), stub.getSyncAuth());
        SyncApp.init(context);
        checkRegistration(false);
        assertTrue(SyncService.sync(context, true));
        assertFalse(SyncApp.needsClean(context));

        saveLicence("Eisdiele Venezia", stub.getBaseUrl(), stub.getSyncAuth());
        SyncApp.init(context);
        // Only the customer inside the licence changed, and that alone makes SyncApp ask for a
        // clean.
        assertTrue(SyncApp.needsClean(context));
        SyncApp.clean(context);

        assertTrue(SyncApp.isCleaned(context));
        assertEquals(0, sqlHelper.count(Person.class, null));
        assertEquals(0, sqlHelper.count(IdRange.class, null));
        // The clean also removes the device uid, which forces the next sync to register again. The
        // stub then counts a second device.
        assertNull(sqlHelper.select(SyncConf.class, 1L).getDeviceuid());
        // The next sync registers the device anew.
        assertEquals(0, checkRegistration(false));
        assertTrue(SyncService.sync(context, true));
        assertEquals(2, sqlHelper.count(Person.class, null));
        assertEquals(2, stub.getDevices().size());
    }

    @Test
    public void backgroundSyncIsScheduledOnce() throws Exception {
        SyncApp.scheduleSyncService(context);
        // The second call must not add work, because the work is enqueued under one unique name.
        SyncApp.scheduleSyncService(context);

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncApp.SYNC_WORK_NAME).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    private void saveLicence(String customer, String syncUrl, String syncAuth) {
        // The sync reads its URL and token from the licence extras under sync_url and sync_auth,
        // so changing these values redirects or breaks the sync.
        WiKMPUiCore.INSTANCE.getLicenseStorage().save(new License("Kiosk am See", null, null,
                new Customer("c-1", customer, "de_DE"), List.of("wicash"),
                Map.of("sync_url", syncUrl, "sync_auth", syncAuth)));
    }

    /**
     * Every call uses the same null argument and VERSION. The only thing that differs is whether
     * the app itself demands a call number.
     */
    private long checkRegistration(boolean callnumberRequired) {
        return SyncService.checkDeviceRegistration(sqlHelper, APP, VERSION, null, callnumberRequired);
    }

    /** As LoginActivity does with the number DeviceUtils found. */
    private void giveCallnumber(String callnumber) {
        DeviceRegistration registration = SyncService.getDeviceRegistration(sqlHelper, true, APP, "1.0", null);
        registration.setCallnumber(callnumber);
        // The changed registration is written back with setRegister(true), and the next sync in
        // the tests then succeeds with the given number on the server.
        registration.setRegister(true);
        sqlHelper.update(registration);
    }

    private SyncSelectTypeConf typeConf(String type) {
        return sqlHelper.selectFirst(SyncSelectTypeConf.class, "type = ?", null, type);
    }

    /** Starts the service as LoginActivity does and waits for its "sync done" broadcast. */
    private Boolean runService(Intent start) throws InterruptedException {
        // A one-element array lets the anonymous receiver set a value that the method reads
        // afterwards. null means no broadcast has arrived yet.
        Boolean[] success = new Boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                success[0] = intent.getBooleanExtra(SyncService.EXTRA_SYNC_SUCCESS, false);
            }
        };
        // The receiver is registered before the service starts, so a done broadcast sent early is
        // not missed.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(SyncService.ACTION_SYNC_DONE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10_000;
        // Broadcasts are delivered through the main looper, so it is idled on every pass. The loop
        // ends on the first result or after ten seconds.
        while (success[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Unregistering here keeps a receiver from one call from catching the broadcast of a later
        // call.
        context.unregisterReceiver(receiver);
        return success[0];
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %064x pads the hex back to 64 digits. A digest
        // that starts with 0x00 would otherwise give only 62 characters.
        return String.format("%064x", new BigInteger(1, digest));
    }
}
