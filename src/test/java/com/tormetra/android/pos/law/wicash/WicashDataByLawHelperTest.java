package com.tormetra.android.pos.law.wicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormetra.android.pos.di.AppModule;
import com.tormetra.android.pos.fiscalisation.de.error.TseTransactionError;
import com.tormetra.android.pos.law.CashpointDataByLawManager;
import com.tormetra.android.pos.law.dfka.DfkaTaxonomieV2Data;
import com.tormetra.android.pos.law.server.DataByLawWorker;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.security.AndroidEnctyptionHelper;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.SyncService;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.stubs.databylaw.DataByLawServerStub;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * DSFinV-K on the synced shop: closings of closed cashbooks prepared and sent with the TSE errors
 * and summaries to the data-by-law server (stand-in), exported as files, and practise-mode
 * closings recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class WicashDataByLawHelperTest {

    private static final long HOUR = 3_600_000L;
    private static final long START = 1_740_816_000_000L; // 2025-03-01 08:00 UTC

    private final Context context = ApplicationProvider.getApplicationContext();
    private SyncServerStub syncServer;
    private DataByLawServerStub server;
    private WiSQLiteOpenHelper sqlHelper;
    private WicashDataByLawHelper helper;
    private CashpointDataByLawManager manager;
    private long cashdeskId;

    @Before
    public void setUp() throws Exception {
        syncServer = SyncServerStub.start(0);
        server = DataByLawServerStub.start(0, "geheim");
        licence("geheim");
        SyncApp.init(context);
        sqlHelper = SyncApp.getSqlHelper(context);
        SyncService.checkDeviceRegistration(sqlHelper, "wicash", 1, null, false);
        assertTrue(SyncService.sync(context, true));
        AndroidEnctyptionHelper.createNewKeys(context);
        Cashdesk cashdesk = new Cashdesk();
        cashdesk.setCashdesknumber(1L);
        cashdesk.setCashdeskserial("KASSE-1");
        cashdeskId = sqlHelper.insert(cashdesk);
        WicashPreferencesRepository prefs = new WicashPreferencesRepository(context);
        prefs.setCashdeskId(cashdeskId);
        helper = new WicashDataByLawHelper(new AppModule().providesLicenceRepository(), prefs);
        manager = CashpointDataByLawManager.getInstance(sqlHelper);
    }

    @After
    public void tearDown() {
        server.stop();
        syncServer.stop();
        sqlHelper.close();
    }

    private void licence(String token) {
        WiKMPUiCore.INSTANCE.getLicenseStorage().save(new License("kiosk", null, null,
                new Customer("c-1", "Kiosk am See GmbH", "de_DE"), List.of("wicash"),
                Map.of("sync_url", syncServer.getBaseUrl(), "sync_auth", syncServer.getSyncAuth(),
                        "databylaw_service_active", "true", "databylaw_service_url", server.getUrl(),
                        "databylaw_service_token", token)));
    }

    /** A closed cashbook of the shop's principal whose company data is still to be filled in. */
    private Cashbook cashbook(long start, boolean practisemode) {
        Cashbook cashbook = new Cashbook();
        cashbook.setCashdesk_id(cashdeskId);
        cashbook.setLocation_id(1);
        cashbook.setPrincipal_id(1);
        cashbook.setStarttime(start);
        cashbook.setEndtime(start + 8 * HOUR);
        cashbook.setZbonnumber(7L);
        cashbook.setCurrencyisocode("EUR");
        cashbook.setPractisemode(practisemode);
        sqlHelper.insert(cashbook);
        return cashbook;
    }

    private void order(long orderbegin, long receiptnumber, double total, double vat, int ustid, long paymenttypeId) {
        Productorder order = new Productorder();
        order.setCashdesk_id(cashdeskId);
        order.setReceiptnumber(receiptnumber);
        order.setOrderbegin(orderbegin);
        order.setDeliverydate(orderbegin + 60_000);
        order.setTotal(total);
        sqlHelper.insert(order);
        Productorderitem item = new Productorderitem();
        item.setProductorder_id(order.getId());
        item.setReceipttext("Kaffee");
        item.setQuantity(1.0);
        item.setUnitprice(total);
        item.setTotal(total);
        item.setUstid(ustid);
        item.setVatamount(vat);
        sqlHelper.insert(item);
        ProductorderPaymenttype payment = new ProductorderPaymenttype();
        payment.setProductorder_id(order.getId());
        payment.setPaymenttype_id(paymenttypeId);
        payment.setTotal(total);
        sqlHelper.insert(payment);
    }

    private static JsonObject table(JsonObject closing, String name, int row) {
        JsonObject tables = JsonParser.parseString(closing.get("data").getAsString()).getAsJsonObject();
        return tables.getAsJsonArray(name).get(row).getAsJsonObject();
    }

    private long unsyncedClosings() {
        return manager.getCashpointClosingCount(null, null, null, false);
    }

    @Test
    public void preparesAndSendsSignedClosingsSummariesAndTseErrorsAndResendsWhatTheServerLost() throws Exception {
        Cashbook first = cashbook(START, false);
        order(START + HOUR, 1, 5.6, 0.89, 1, 1);
        order(START + 2 * HOUR, 2, 1.2, 0.08, 2, 2);
        Cashbook second = cashbook(START + 24 * HOUR, false);
        order(second.getStarttime() + HOUR, 3, 2.0, 0.32, 1, 1);
        TseTransactionError error = new TseTransactionError();
        error.setTransactionnumber(17L);
        error.setErrordescription("Zeitüberschreitung");
        sqlHelper.insert(error);

        assertTrue(helper.sendToServerIfActive(false, true, context));

        Map<Long, JsonObject> closings = server.getRecords("closings");
        assertEquals(2, closings.size());
        assertEquals(0, unsyncedClosings());
        JsonObject closing = closings.values().stream().filter(c -> c.get("cashbookId").getAsLong() == first.getId()).findFirst().get();
        assertEquals(cashdeskId, closing.get("cashdeskId").getAsLong());
        assertTrue(closing.get("valid").getAsBoolean());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(closing.get("publickey").getAsString()))));
        signature.update((closing.get("clientObjectId").getAsLong() + "|" + first.getId() + "|3|"
                + closing.get("data").getAsString()).getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(closing.get("signature").getAsString())));
        JsonObject z = table(closing, "cashpointclosing", 0);
        assertEquals(List.of("KASSE-1", "7", "Kiosk am See GmbH", "Uferweg 12", "143/123/45678", "DE123456789", "6.80", "5.60"),
                List.of("Z_KASSE_ID", "Z_NR", "NAME", "STRASSE", "STNR", "USTID", "Z_SE_ZAHLUNGEN", "Z_SE_BARZAHLUNGEN")
                        .stream().map(k -> z.get(k).getAsString()).toList());
        assertEquals("Unbar", table(closing, "payment", 1).get("ZAHLART_TYP").getAsString());
        assertEquals("1.12", table(closing, "businesscases", 1).get("Z_UMS_NETTO").getAsString());
        assertEquals(19.0, table(closing, "vat", 0).get("UST_SATZ").getAsDouble(), 0.0);
        JsonObject summary = server.getRecords("summaries").get(closing.get("clientObjectId").getAsLong());
        assertEquals(6.8, summary.get("total").getAsDouble(), 1e-9);
        assertEquals(2, summary.get("transactioncount").getAsInt());
        assertFalse(server.getRecords("tsetransactionerrors").get(error.getId()).get("signature").getAsString().startsWith("SIGN_ERROR"));
        assertTrue(manager.getUnsyncedTseTransactionErrors().isEmpty());

        closings.values().removeIf(c -> c.get("cashbookId").getAsLong() == second.getId());
        helper.sendToServer(context, false, true);
        assertEquals(2, closings.size());
        assertEquals(0, unsyncedClosings());
    }

    @Test
    public void workerBuiltByWorkManagerSendsTheClosings() throws Exception {
        cashbook(START, false);
        order(START + HOUR, 1, 5.6, 0.89, 1, 1);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                ((Configuration.Provider) context).getWorkManagerConfiguration(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DataByLawWorker.class).build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        WorkInfo info = null;
        // The worker ends when the upload has started; the upload goes on without it.
        for (int i = 0; i < 1000 && (info == null || !info.getState().isFinished() || unsyncedClosings() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = workManager.getWorkInfoById(request.getId()).get();
            Thread.sleep(10);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals(1, server.getRecords("closings").size());
        assertEquals(0, unsyncedClosings());
    }

    @Test
    public void exportsTheClosingsAsDsfinvkFilesToDownloads() throws Exception {
        cashbook(START, false);
        order(START + HOUR, 1, 5.6, 0.89, 1, 1);
        helper.prepare(context);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wiandroidposapp);
        AppCompatActivity activity = controller.setup().get();

        helper.showDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] exports = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, exports.length);
        assertTrue(exports[0].getName().startsWith("DSFinV-K_V3_"));
        List<String> lines = Files.readAllLines(new File(exports[0], "transactions.csv").toPath());
        assertEquals("Z_KASSE_ID;Z_ERSTELLUNG;Z_NR;BON_ID;BON_NR;BON_TYP;BON_START;BON_ENDE;UMS_BRUTTO", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).matches("\"KASSE-1\";\"2025-03-01T16:00Z\";\"7\";\\d+;1;\"Beleg\";\"2025-03-01T09:00Z\";.*;\"5.60\""));
        assertTrue(new File(exports[0], "cashpointclosing.csv").exists());
    }

    @Test
    public void recoversAnOldPractiseClosingWithoutCountingTrainingReceipts() {
        Cashbook practise = cashbook(START, true);
        order(START + HOUR, 1, 5.6, 0.89, 1, 1);
        DfkaTaxonomieV2Data old = new DfkaTaxonomieV2Data();
        old.setCashbook_id(practise.getId());
        old.setPractisemode(true);
        old.setSynced(true);
        old.setVersion(1);
        old.setBlobdata("{}".getBytes(StandardCharsets.UTF_8));
        sqlHelper.insert(old);

        helper.recover(context, false, true);

        JsonObject closing = server.getRecords("closings").get(old.getId());
        assertEquals(3, closing.get("version").getAsInt());
        assertEquals("AVTraining", table(closing, "transactions", 0).get("BON_TYP").getAsString());
        assertEquals("0.00", table(closing, "cashpointclosing", 0).get("Z_SE_ZAHLUNGEN").getAsString());
        JsonArray payments = JsonParser.parseString(closing.get("data").getAsString()).getAsJsonObject().getAsJsonArray("payment");
        assertEquals(0, payments.size());
        assertTrue(manager.getUnrecoveredPractisemodeCashpointClosings().isEmpty());
        assertEquals(0, unsyncedClosings());
    }

    @Test
    public void refusedTokenSendsNothingAndLeavesAllUnsynced() {
        licence("falsch");
        cashbook(START, false);
        order(START + HOUR, 1, 5.6, 0.89, 1, 1);
        sqlHelper.insert(new TseTransactionError());

        helper.sendToServer(context, false, true);

        assertTrue(server.getRecords("closings").isEmpty());
        assertEquals(1, unsyncedClosings());
        assertEquals(1, manager.getSummaryCount(null, null, null, false));
        assertEquals(1, manager.getUnsyncedTseTransactionErrors().size());
        assertFalse(WicashDataByLawHelper.isRunning());
    }
}
